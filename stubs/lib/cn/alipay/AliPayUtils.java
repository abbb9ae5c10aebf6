// Stand-in for the Alipay payment helper: there is no payment. Pay() answers unpaid with
// OnError("6001") on the main looper.
package cn.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivivel.fenhong.microshop.Model.OrderEntity;

public class AliPayUtils {
    /** Error code of an unpaid (not completed) payment. */
    public static final String CODE_UNPAID = "6001";

    private PayCallBack payCallBack;

    public AliPayUtils(Context context, OrderEntity order) {
    }

    public AliPayUtils setActivity(Activity activity) {
        return this;
    }

    public AliPayUtils setPayCallBack(PayCallBack callBack) {
        this.payCallBack = callBack;
        return this;
    }

    public void Pay() {
        final PayCallBack cb = payCallBack;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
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
