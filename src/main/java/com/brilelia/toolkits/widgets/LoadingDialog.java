/*
 * A loading dialog built on ProgressDialog but drawn from its own layout, with a spinning
 * indicator and a message line. onCreate sets that layout, applies the dim amount and installs a
 * show listener; the listener starts an endless one-second linear rotation of the indicator about
 * its centre and copies the stored message into the text view. The brightness value is read only
 * in onCreate, so SetBrightness must be called before the dialog is first created.
 */
package com.brilelia.toolkits.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.R;

public class LoadingDialog extends ProgressDialog {
    /**
     * Used as the window's dimAmount, where 0 leaves the background undimmed and 1 darkens it
     * fully.
     */
    private float brightness=0.35F;
    private CharSequence msg="";

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setMessage(CharSequence message) {
        super.setMessage(message);
        // Kept because the custom layout shows the text only through the show listener, so a
        // message set while already showing appears only on the next show.
        msg = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_loading_bg);
        setScreenBrightness(brightness);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageView image = (ImageView) findViewById(R.id.loading_indicator);
                TextView loading_text = (TextView) findViewById(R.id.loading_text);
                Animation anim = new RotateAnimation(0.0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);//旋转方式
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(1000);
                anim.setInterpolator(new LinearInterpolator()); //旋转变换匀速
                image.startAnimation(anim);
                loading_text.setText(msg);
            }
        });
    }

    private void setScreenBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // dimAmount controls how much the content behind the dialog is darkened.
        lp.dimAmount = brightness;
        window.setAttributes(lp);
    }
    
    public void SetBrightness(float b){
        this.brightness=b;
    }
}
