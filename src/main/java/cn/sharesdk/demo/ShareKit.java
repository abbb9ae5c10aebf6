/*
 * Shows a share dialog whose content is a SharePlatformView built from the given ShareEntity, and
 * relays that view's share events to a ShareCallBack the caller registers. The callback must be
 * set through SetShareCallBack before the dialog is shown and a platform is picked. Closing fades
 * the view out and dismisses the dialog.
 */
package cn.sharesdk.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.demo.View.SharePlatformView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Model.ShareEntity;

public class ShareKit extends AlertDialog {
    private Context mContext;
    private ShareEntity mEntity;

    /**
     * Null until SetShareCallBack is called; each share event forwarded below uses it without a
     * null check.
     */
    private ShareCallBack mCallBack = null;

    public void SetShareCallBack(ShareCallBack callBack) {
        mCallBack = callBack;
    }

    public ShareKit(Context context, ShareEntity entity) {
        super(context);
        mContext = context;
        mEntity = entity;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        final SharePlatformView view = new SharePlatformView(mContext, mEntity, false);
		view.SetICallBack(new SharePlatformView.ICallBack() {
            @Override
            public void OnCloseBtnClick() {
                // The 700 ms fade-out is only started here; dismiss runs straight after without
                // waiting for it to finish.
                YoYo.with(Techniques.FadeOutDown)
                        .duration(700)
                        .playOn(view.getView());
                ShareKit.this.dismiss();
            }

            @Override
            public void OnShareComplete(int plat_id) {
                mCallBack.OnShareComplete(plat_id);
            }

            @Override
            public void OnShareCancel(int plat_id) {
                mCallBack.OnShareCancel(plat_id);
            }

            @Override
            public void OnShareError(int plat_id) {
                mCallBack.OnShareError(plat_id);
            }

            @Override
            public void onPlatClick(int plat_id) {
                mCallBack.onPlatClick(plat_id);
            }
        });

        // The dialog shows the view's root, which is built in onCreate, so nothing is built until
        // the dialog is first shown.
        setContentView(view.getView());
	}

    public interface ShareCallBack {
        public void OnShareComplete(int plat_id);

        public void OnShareCancel(int plat_id);

        public void OnShareError(int plat_id);

        public void onPlatClick(int plat_id);
    }
}
