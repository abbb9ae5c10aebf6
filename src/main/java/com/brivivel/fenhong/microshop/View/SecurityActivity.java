/*
 * Security-centre menu screen: init sets the layout, registers with the app, injects views, sets
 * the title and hides the top bar's right icon. Each row click opens the screen for login
 * password, payment password, phone binding, email binding, delivery address or bank cards. The
 * hidden icon's click does nothing and back finishes; onResume and onPause report page start and
 * end to analytics under mPageName.
 */
package com.brivivel.fenhong.microshop.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/***
 * 
 * 
 * @类名称 SecurityActivity
 * @类描述 安全中心
 * 
 */
public class SecurityActivity extends BaseActivity {

	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;

	@OnClick(parentId = R.id.comtop, value = { R.id.comment, R.id.backBtn })
	public void onbackBtn(View v) {
		switch (v.getId()) {
		case R.id.comment:
			break;
		case R.id.backBtn:
			finish();
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_security);
		fhapp.AddActivity(this);
		// Injection must come after setContentView and before the injected header views are used.
		ViewUtils.inject(this);
		headTV.setText("安全中心");
		comment.setVisibility(View.INVISIBLE);
	}

	@OnClick({ R.id.LEditLoginPWD, R.id.LEditPayPwd, R.id.LBindPhone,
			R.id.LBindEmail, R.id.LSet_delivery_addr,R.id.LBindingcard })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.LEditLoginPWD:
			baseFunc.GOTOActivity(EditLoginPwdActivity.class);
			break;
		case R.id.LEditPayPwd:
			baseFunc.GOTOActivity(EditPayPwdActivity.class);
			break;
		case R.id.LBindPhone:
			baseFunc.GOTOActivity(BindPhoneActivity.class);
			break;
		case R.id.LBindEmail:
			baseFunc.GOTOActivity(BindEmailActivity.class);
			break;
		case R.id.LSet_delivery_addr:
			baseFunc.GOTOActivity(AddressActivity.class);
			break;
		case R.id.LBindingcard:
			baseFunc.GOTOActivity(MyBankCardsActivity.class);
			break;
		}
	}


    private String mPageName = "安全中心界面";
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
