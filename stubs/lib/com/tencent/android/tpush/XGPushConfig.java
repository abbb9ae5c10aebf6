// Stand-in for the XG push configuration: nothing to configure.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    private XGPushConfig() {
    }

    /**
     * The flag is ignored here. In the XG SDK it switches the SDK's debug logging on or off.
     */
    public static void enableDebug(Context context, boolean debug) {
    }
}
