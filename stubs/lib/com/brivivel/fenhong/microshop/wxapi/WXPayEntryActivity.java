// Stand-in for the WeChat payment entry screen: there is no payment. Started for result with
// extra "VAL" (the order as JSON), it finishes at once and answers unpaid (RESULT_CANCELED),
// unless a test set testPaid, in which case it answers RESULT_OK with an Intent carrying the
// same "VAL" back. testPaid is used once and then cleared.
package com.brivivel.fenhong.microshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {
    public static final String EXTRA_VAL = "VAL";

    /** Test hook: the next payment answers paid (RESULT_OK); consumed by that payment. */
    public static volatile boolean testPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = testPaid;
        testPaid = false;
        if (paid) {
            Intent data = new Intent(this, WXPayEntryActivity.class);
            Intent in = getIntent();
            if (in != null && in.hasExtra(EXTRA_VAL)) {
                data.putExtra(EXTRA_VAL, in.getStringExtra(EXTRA_VAL));
            }
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
