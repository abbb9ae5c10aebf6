// Stand-in for the WeChat payment entry screen: there is no payment. Started for result with
// extra "VAL" (the order as JSON). WeChat pay answers unpaid: the screen says so and going back
// answers RESULT_CANCELED. Unless a test set testPaid, in which case it finishes at once with
// RESULT_OK and an Intent carrying the same "VAL" back (testPaid is used once, then cleared).
// Its other choice is the offline payment the app has: the button OFFLINE_BUTTON_ID opens
// MerchantinStep5Activity (payment voucher upload) for result; when that screen answers
// RESULT_OK (voucher submitted, not paid), this screen answers RESULT_OK with "VAL" so the caller
// reloads its state.
package com.brivivel.fenhong.microshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.View.MerchantinStep5Activity;

public class WXPayEntryActivity extends Activity {
    public static final String EXTRA_VAL = "VAL";
    public static final String UNPAID_TEXT = "微信支付暂不可用,未付款";
    public static final int OFFLINE_BUTTON_ID = 0x0b0f0001;
    private static final int REQUEST_OFFLINE = 1;

    /** Test hook: the next payment answers paid (RESULT_OK); consumed by that payment. */
    public static volatile boolean testPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = testPaid;
        testPaid = false;
        if (paid) {
            answerOk();
            return;
        }
        setResult(RESULT_CANCELED);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText(UNPAID_TEXT);
        root.addView(tv);
        Button offline = new Button(this);
        offline.setId(OFFLINE_BUTTON_ID);
        offline.setText("线下支付");
        offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(WXPayEntryActivity.this, MerchantinStep5Activity.class), REQUEST_OFFLINE);
            }
        });
        root.addView(offline);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OFFLINE && resultCode == RESULT_OK) {
            answerOk();
        }
    }

    private void answerOk() {
        Intent data = new Intent(this, WXPayEntryActivity.class);
        Intent in = getIntent();
        if (in != null && in.hasExtra(EXTRA_VAL)) {
            data.putExtra(EXTRA_VAL, in.getStringExtra(EXTRA_VAL));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
