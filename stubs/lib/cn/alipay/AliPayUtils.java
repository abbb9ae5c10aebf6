// Stand-in for the Alipay payment helper: there is no payment. Pay() answers unpaid with
// OnError("6001") on the main looper, unless a test set testPaid, in which case OnSuccess().
// testPaid is used once and then cleared.
package cn.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivivel.fenhong.microshop.Model.OrderEntity;

public class AliPayUtils {
    /** Error code of an unpaid (not completed) payment. */
    public static final String CODE_UNPAID = "6001";

    /** Test hook: the next Pay() answers paid (OnSuccess); consumed by that payment. */
    public static volatile boolean testPaid = false;

    private final Context context;
    private final OrderEntity order;
    private Activity activity;
    private PayCallBack payCallBack;

    public AliPayUtils(Context context, OrderEntity order) {
        this.context = context;
        this.order = order;
    }

    public AliPayUtils setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AliPayUtils setPayCallBack(PayCallBack callBack) {
        this.payCallBack = callBack;
        return this;
    }

    public void Pay() {
        final boolean paid = testPaid;
        testPaid = false;
        final PayCallBack cb = payCallBack;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if (paid) {
                    cb.OnSuccess();
                } else {
                    cb.OnError(CODE_UNPAID);
                }
            }
        });
    }

    public interface PayCallBack {
        void OnSuccess();

        void OnError(String errorcode);
    }
}
