// Stand-in for the WeChat pay screen: there is no payment. It only says that payment is
// unavailable (nothing is paid) and closes on back.
package com.brivivel.fenhong.microshop.wxpay;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText("支付暂不可用,未付款");
        setContentView(tv);
    }
}
