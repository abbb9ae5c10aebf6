/*
 * Promo page for shop owners with a share button and page-view analytics. Tapping the share image
 * builds a ShareEntity whose link carries the current user's member_id, then opens the share panel
 * through ShareKit and reports error, completion or cancel with a toast. Tapping the title calls
 * openwx with flag 3, which opens CropperDemoActivity. onResume and onPause start and end the
 * analytics page under the same mPageName, so the two calls must stay paired.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alipay.AliPayUtils;
import cn.sharesdk.demo.ShareKit;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.OrderEntity;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.wxpay.PayActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class ShareFuliActivity extends BaseActivity
{
	
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	
	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.headTV })
	public void onbackBtn(View v)
	{
		switch (v.getId())
		{
		case R.id.backBtn:
			finish();
			break;
		case R.id.headTV:
			openwx(3);
			break;
		}
	}
	
	@Override
	public void init()
	{
		super.init();
		setContentView(R.layout.activity_fuli);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}
	
	private void initView()
	{
		headTV.setText("微店主福利");
		comment.setVisibility(View.INVISIBLE);
	}
	
	@OnClick(R.id.iv_share)
	public void onViewClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_share:
			shareFuli();
			break;
		}
	}
	
	/**
	 * 分享微店主福利页面
	 */
	private void shareFuli()
	{
		// Reads user.member_id, so a user must be set before sharing. The same URL serves as both
		// titleUrl and siteUrl below.
		String shop_url = "http://www.store.example/shop/index.php?act=index_news_wap&id=140&f=android&deduid=" + user.member_id;
		String sharetxt = "分红微店，引领移动电商新模式！数百万会员，数十万微店主，等着你的商品，现在入驻即免平台扣点，就是这么任性！还在犹豫什么？";
		String thumbUrl= "http://app.store.example/version/20150114/54b6719329a3b.png";
		ShareEntity entity = new ShareEntity();
		entity.text = sharetxt;
		entity.title = "分红微店--移动电商的风口";
		entity.titleUrl = shop_url;
		entity.imageUrl = thumbUrl;
		entity.siteUrl = shop_url;
		entity.shareType = 2;
		ShareKit kit = new ShareKit(mContext, entity);
		kit.SetShareCallBack(new ShareKit.ShareCallBack()
		{
			
			@Override
			public void onPlatClick(int plat)
			{
			}
			
			@Override
			public void OnShareError(int plat)
			{
				baseFunc.ShowMsgLT("分享出错");
			}
			
			@Override
			public void OnShareComplete(int plat)
			{
				baseFunc.ShowMsgLT("完成分享");
			}
			
			@Override
			public void OnShareCancel(int plat)
			{
				baseFunc.ShowMsgLT("取消分享");
			}
		});
		kit.show();
	}
	
	private void openwx(int flag)
	{
		// The flag picks the target: 0 starts the Alipay payment in donate, 1 calls openmp, 2
		// opens PayActivity, and 3 opens CropperDemoActivity. Any other value does nothing.
		switch (flag)
		{
		case 2:
			baseFunc.GOTOActivity(PayActivity.class);
			break;
		case 1:
			openmp();
			break;
		case 0:
			donate();
			break;
		case 3:
			baseFunc.GOTOActivity(CropperDemoActivity.class);
			break;
		}
	}
	
	private void openmp()
	{
	}
	
	public void donate()
	{
		// Builds a fixed order with price 0.01 for AliPayUtils. setActivity hands it this activity
		// before Pay starts the payment.
		OrderEntity order = new OrderEntity();
		order.subject = "来自雷锋的捐赠";
		order.body = "不用谢，请叫我雷锋";
		order.price = "0.01";
		order.tradeno = "oxoo1_android";
		
		AliPayUtils payUtils = new AliPayUtils(mContext, order);
		
		payUtils.setActivity(this).setPayCallBack(new AliPayUtils.PayCallBack()
		{
			@Override
			public void OnSuccess()
			{
				baseFunc.ShowMsgST("付款成功!");
			}
			
			@Override
			public void OnError(String errorcode)
			{
				// Only error code 8000 gets a message, telling the user the payment state is still
				// being confirmed. Other error codes end without any message.
				if (TextUtils.equals("8000", errorcode))
				{
					baseFunc.ShowMsgST("小概率事件发生了,支付状态确认中!");
				}
			}
		}).Pay();
	}
	private String mPageName="微店主福利界面";
	
	@Override
	protected void onResume()
	{
		// The page start is logged before super.onResume and matched by onPageEnd in onPause under
		// the same name.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	};
	@Override
	protected void onPause()
	{
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	};
	
}
