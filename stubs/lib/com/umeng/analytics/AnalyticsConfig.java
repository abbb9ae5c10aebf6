// Stand-in for the Umeng analytics configuration: a no-op.
package com.umeng.analytics;

public class AnalyticsConfig {
    private AnalyticsConfig() {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
