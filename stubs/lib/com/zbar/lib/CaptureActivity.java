// Stand-in for the zbar camera QR/bar-code scanner screen: there is no camera. It finishes at
// once: RESULT_OK with extra "SCANRESULT" = nextResult when a test set one (used once, then
// cleared), else RESULT_CANCELED.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static final String EXTRA_SCANRESULT = "SCANRESULT";

    /** Test hook: the text the next scan "reads"; consumed by that scan. */
    public static volatile String nextResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = nextResult;
        nextResult = null;
        if (result != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_SCANRESULT, result);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
