/*
 * Sends free-text feedback for the signed-in user. The commit button passes non-empty text to
 * FeedBack, which posts it through baseBO with the member id and token. An "error" of "0" opens a
 * success dialog whose confirm button closes the page; any other value is shown as a message.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity{

	@ViewInject(parentId=R.id.comtop,value=R.id.comment) ImageView comment;
	@ViewInject(parentId=R.id.comtop,value=R.id.headTV) TextView headTV;
	@ViewInject(R.id.ed_feedback) EditText ed_feedback;
	
	@OnClick(parentId=R.id.comtop,value={R.id.backBtn})
	public void onbackBtn(View view){
		finish();
	}
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_feedback);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}
	
	private void initView(){
		headTV.setText("意见反馈");
		// INVISIBLE hides the header icon but keeps its space in the layout.
		comment.setVisibility(View.INVISIBLE);
	}
	
	/*view点击事件处理*/
	@OnClick(R.id.btn_commit)
	public void onViewClick(View v){
		switch (v.getId()) {
		case R.id.btn_commit:
			// Empty input never reaches the server; the field shakes and a prompt is shown
			// instead.
			if(ed_feedback.getText().length()>0){
				FeedBack(ed_feedback.getText().toString());
			}else{
				YoYo.with(Techniques.Shake).duration(700).playOn(ed_feedback);
				baseFunc.ShowMsgLT("亲,你要说什么？？？");
			}
			break;
		}
	}
	
	private void FeedBack(String content){
		baseBO.FeedBack(user.member_id, user.token, content).setCallBack(new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void onSuccess(String result) {
				// A reply that cannot be parsed shows nothing and leaves the page open for another
				// try.
				try{
					JSONObject json = new JSONObject(result);
					String err = json.getString("error");
					if(TextUtils.equals("0", err)){
						new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE)
				        .setTitleText("温馨提示")
				        .setContentText("感谢你的参与，么么哒！")
				        .setConfirmText("确定")
				        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								finish();
							}
						})
				        .show();
					}else{
						// Any other error code is shown as the raw text from the reply.
						baseFunc.ShowMsgLT(err);
					}
				}catch(Exception e){
					
				}
			}
			
			@Override
			public void onError(String msg) {
				// Errors reported by the server arrive through onSuccess; only a failed call ends
				// up here with a fixed network message.
				baseFunc.ShowMsgLT("亲,消息未送达,请确保连接至网络！");
			}
		}).invokeByPOST();
	}
}
