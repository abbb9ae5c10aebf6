// Stand-in for the WeChat pay request: there is no payment service here, so no order is ever
// paid and pay() answers false (unpaid).
package cn.wxpay;

import android.content.Context;

public class WXPayUtils {
    /** Sends the pay request for the order (JSON); answers whether it was paid. */
    public static boolean pay(Context context, String order) {
        return false;
    }
}
