/*
 * Personal-centre screen that sends three rows to the shop info, member info and security screens.
 * The shop row looks up the first OwnShopList stored in the local database and passes its shop_id.
 * The header is set up in init after injection, and its back button closes the screen.
 */
package com.brivivel.fenhong.microshop.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PersonalActivity extends BaseActivity {
	@ViewInject(parentId=R.id.comtop, value=R.id.headTV)TextView headTV;
	@ViewInject(parentId=R.id.comtop, value=R.id.comment)ImageView comment;
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_personal);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		headTV.setText("个人中心");
		comment.setVisibility(View.INVISIBLE);
	}
	@OnClick({R.id.LShopinfo,R.id.LMemberinfo,R.id.LSecurity})
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.LShopinfo:	
			try {
				// If no shop list is stored, or the lookup throws, the click does nothing.
				OwnShopList shoplist=db.findFirst(OwnShopList.class);		
				if (shoplist!=null) BaseLib.GOTOActivity(mContext, ShopInfoActivity.class, shoplist.shop_id);	
			} catch (Exception e) {}			
					
			break;
		case R.id.LMemberinfo:			
			baseFunc.GOTOActivity(MemberinfoActivity.class);
			break;
		case R.id.LSecurity:
			 baseFunc.GOTOActivity(SecurityActivity.class);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Two ids are bound, but only the back button id is handled; clicks on the other fall through
	 * the switch without effect.
	 */
	@OnClick(parentId=R.id.comtop, value={R.id.backBtn, 2131099925})
	public void onbackBtn(View btn){
		switch (btn.getId()) {
		case R.id.backBtn:
			finish();
			break;
		}
	}
}
