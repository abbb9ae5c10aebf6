/*
 * Opens a web page in a WebView with JavaScript on and caching off; the page's title and URL come
 * as JSON under the "VAL" intent extra. The WebViewClient keeps the bottom refresh icon in step
 * with loading. The icon's selected state is true only after a page finishes, and the refresh
 * button uses that state to choose between reload and stop. The top back button walks the WebView
 * history before closing the screen.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class NormalWeb extends BaseActivity {

	@ViewInject(parentId=R.id.comtop,value=R.id.backBtn)
	ImageView backBtn;
	@ViewInject(R.id.webview_common)
	WebView webview_common;
	@ViewInject(parentId=R.id.comtop,value=R.id.headTV)
	TextView headTV;
	@ViewInject(parentId=R.id.comtop,value=R.id.comment)
	ImageView comment;
	@ViewInject(R.id.Livmenu)
	LinearLayout Livmenu;
	@ViewInject(R.id.iv_refresh)
	ImageView iv_refresh;
	@ViewInject(R.id.LMenu)
	LinearLayout LMenu;

	private ComWebEntity entity;
	
	@OnClick(parentId=R.id.fhtop,value=R.id.backBtn)
	public void onbackBtn(View v){
		if(webview_common.canGoBack()){
			webview_common.goBack();
		}else{
			finish();
		}
	}
	@Override
	public void init() {
		// Set before super.init() so the value is already in place while the base initialisation
		// runs.
		notExitFlag=true;
		super.init();
		setContentView(R.layout.com_web);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);

		comment.setVisibility(View.INVISIBLE);
		Livmenu.setVisibility(View.GONE);

		WebSettings settings = webview_common.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);// 是否允许执行JavaScript脚本
		String agent = settings.getUserAgentString();
		// Pages receive the default user agent with " FHMicroShop" appended.
		settings.setUserAgentString(agent+" FHMicroShop");
		webview_common.setWebViewClient(client);

		// If the extra is missing or is not valid JSON, the title and page are left unset and an
		// empty entity is kept.
		try {
			Intent intent = getIntent();
			String val = intent.getExtras().getString("VAL");
			entity = new Gson().fromJson(val, ComWebEntity.class);
			headTV.setText(entity.title);
			webview_common.loadUrl(entity.url);
		} catch (Exception e) {
			entity = new ComWebEntity();
		}

	}

	public WebViewClient client=new WebViewClient(){
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			iv_refresh.setImageResource(R.drawable.img_web_bot_stop);
			iv_refresh.setSelected(false);
			super.onPageStarted(view, url, favicon);
		}
		@Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
			Livmenu.setEnabled(true);
			iv_refresh.setImageResource(R.drawable.img_web_bot_refresh);
			iv_refresh.setSelected(true);
	    }
		@Override
	    public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			// Any load error replaces the page with the bundled error.html asset, and that asset
			// path is passed on to super in place of the failing URL.
			String error = "file:///android_asset/error.html";
	        webview_common.loadUrl(error);
	        super.onReceivedError(view, errorCode, description, error);
	    }
	};

	@OnClick(value={R.id.Lgoback,R.id.Lforward,R.id.Lrefresh,R.id.Lmyself,R.id.Ldelall,R.id.Ltajg})
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.Lgoback:if(webview_common.canGoBack()){webview_common.goBack();}break;
		case R.id.Lforward:if(webview_common.canGoForward()){webview_common.goForward();}break;
		case R.id.Lrefresh:
			// Selected means the last load finished, so the button reloads; while a page is still
			// loading, it stops the load instead.
			if(iv_refresh.isSelected()){
				webview_common.reload();
			}else{
				webview_common.stopLoading();
			}break;
		default:break;
		}
	}

}
