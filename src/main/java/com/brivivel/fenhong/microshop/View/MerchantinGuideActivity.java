/*
 * Shows a supplier sign-up introduction page in a WebView under a top bar. The bar's back button
 * closes the screen, and its second button is turned into a share icon that opens a share sheet. A
 * submit button moves on to MerchantinStep3Activity. init must inflate the layout and run
 * ViewUtils injection before it touches any injected view. Load errors replace the page with a
 * bundled error page.
 */
package com.brivivel.fenhong.microshop.View;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.demo.ShareKit;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MerchantinGuideActivity extends BaseActivity {

	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(R.id.webview_common)
	WebView webview_common;

	/**
	 * Handles only backBtn and comment inside the comtop bar; any other id falls through the
	 * switch without action.
	 */
	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.comment })
	public void onTopViewClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.comment:
			shareFuli();
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_merchantin_guide);
		fhapp.AddActivity(this);
		// Injection must follow setContentView, because the annotated fields and click handlers
		// are looked up in the inflated layout; before it the view fields are still null.
		ViewUtils.inject(this);
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_share);
		headTV.setText("供应商入驻");
		WebSettings webSettings = webview_common.getSettings();
		// With caching off, each load fetches the page from the network again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);

		// A marker is appended to the default user agent so the served page can recognise requests
		// from this app.
		String user_agent = webSettings.getUserAgentString() + " FHMicroShop";
		webSettings.setUserAgentString(user_agent);

		// 绑定client
		webview_common.setWebViewClient(client);
		// The client is attached before loadUrl so its error handling also covers this first load.
		webview_common.loadUrl("http://www.shop.example/wap/store_joinin/introduce.html");
	}

	@OnClick({ R.id.btn_submit, })
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			baseFunc.GOTOActivity(MerchantinStep3Activity.class);
			break;
		}
	}

	// webview 附属方法
	public WebViewClient client = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// On an error, the bundled asset page is loaded in place of the failed one, and the
			// super call receives the asset URL rather than failingUrl.
			String errorUrl = "file:///android_asset/error.html";
			webview_common.loadUrl(errorUrl);
			super.onReceivedError(view, errorCode, description, errorUrl);
		}

	};

	private void shareFuli() {
		// The member id fills both deduid and deductid, and vid comes from getVid().
		String shop_url = "http://www.shop.example/shop/index.php?act=index_news_wap&id=140&f=android&deduid="
				+ user.member_id
				+ "&deductid="
				+ user.member_id
				+ "&shop_type=0&vid=" + getVid();

		String sharetxt = "分红微店，引领移动电商新模式！数百万会员，数十万微店主，等着你的商品，现在入驻即免平台扣点，就是这么任性！还在犹豫什么？";

		String thumbUrl = "http://app.shop.example/version/20150114/54b6719329a3b.png";

		ShareEntity entity = new ShareEntity();
		entity.text = sharetxt;
		entity.title = "分红微店--移动电商的风口";
		entity.titleUrl = shop_url;
		entity.imageUrl = thumbUrl;
		entity.siteUrl = shop_url;
		entity.shareType = 2;
		// The callback is set before show() so that any outcome reported by the share sheet
		// reaches it; platform clicks are ignored.
		ShareKit kit = new ShareKit(mContext, entity);
		kit.SetShareCallBack(new ShareKit.ShareCallBack() {

			@Override
			public void onPlatClick(int plat) {
			}

			@Override
			public void OnShareError(int plat) {
				baseFunc.ShowMsgLT("分享出错");
			}

			@Override
			public void OnShareComplete(int plat) {
				baseFunc.ShowMsgLT("完成分享");
			}

			@Override
			public void OnShareCancel(int plat) {
				baseFunc.ShowMsgLT("取消分享");
			}
		});
		kit.show();
	}

}
