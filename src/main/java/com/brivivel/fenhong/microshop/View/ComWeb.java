/*
 * Shows a web page inside the app and links it to native features. The page URL and title arrive
 * as JSON in the launching intent. Page scripts call the JSAction bridge to set the title, pass
 * share data, start a scan or ask for a location, and results go back to the page through
 * fh.callBack. Sharing, scanning and locating are honored only while the current page, tracked in
 * pageUrl as each navigation starts, has the host of the first URL loaded. Share fields gather in
 * entity, from the page and the intent, until the bottom menu's share sheet sends them and reports
 * the share to the server.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.demo.ShareKit;
import cn.sharesdk.demo.View.SharePlatformView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.webservice.WebVar;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

//网页窗体
public class ComWeb extends BaseActivity {

	/**
	 * Starts from the intent JSON and is overwritten field by field by ShareWap; if parsing fails
	 * it is an empty instance, so later code may find null fields.
	 */
	private ComWebEntity entity;

	/**
	 * Only pages of this host, over http or https, receive the login data after loading, and
	 * synCookies writes its cookies for this host.
	 */
	private static final String SHOP_HOST = "www.shop.example";

	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;

	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;

	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;

	@ViewInject(R.id.webview_common)
	WebView webview_common;

	@ViewInject(R.id.LMenu)
	LinearLayout LMenu;

	@ViewInject(R.id.Livmenu)
	LinearLayout Livmenu;

	@ViewInject(R.id.iv_refresh)
	ImageView iv_refresh;

	/**
	 * Recomputed each time a share platform is picked; for flag 2 it is the URL-encoded page URL
	 * wrapped by WebVar.getShareActivityUrl.
	 */
	private String shareUrl;

	/** The host of the page the app opened, and the page now shown: only pages of that host may use the bridge. */
	private String appHost;
	/**
	 * Volatile because bridge methods read it on the WebView's bridge thread while onPageStarted
	 * writes it on the UI thread.
	 */
	private volatile String pageUrl;

	/** The page's pending location request, so that a new request or leaving the screen drops it. */
	private BDLocationListener locateListener;

	/**
	 * Walks back through the WebView history first and closes the screen only when there is
	 * nothing left to go back to.
	 */
	@OnClick(parentId = R.id.comtop, value = R.id.backBtn)
	public void onbackBtn(View arg0) {

		if (webview_common.canGoBack()) {
			webview_common.goBack();
		} else {
			this.finish();
		}
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.com_web);
		fhapp.AddActivity(ComWeb.this);
		ViewUtils.inject(this);

		// A member with an unfinished profile is sent to the profile screen; finish only schedules
		// closing, so the rest of init still runs.
		if (uname_notExisit) {
			baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
			// 未完善，跳转到个人信息
			baseFunc.GOTOActivity(MemberinfoActivity.class);
			this.finish();
		}

		// 根据长token 去刷新短token_wap
		getTokenWap();
		comment.setVisibility(View.INVISIBLE);
		// The menu button stays disabled until a page sets its title through the bridge or
		// finishes loading.
		Livmenu.setEnabled(false);
		WebSettings webSettings = webview_common.getSettings();
		// 不使用缓存
		webSettings
				.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);

		// The added suffix lets served pages tell that they run inside the app.
		String ua = webSettings.getUserAgentString() + " FHMicroShop";
		webSettings.setUserAgentString(ua);

		webview_common.setWebViewClient(client);
		webview_common.setWebChromeClient(chromeClient);
		// Added before the first loadUrl, because an interface only appears to pages loaded after
		// it is added; scripts reach it as FHAPPInterface.
		webview_common.addJavascriptInterface(new JSAction(),
				"FHAPPInterface");

		try {

			Intent intent = this.getIntent();
			// A missing VAL extra, bad JSON or a null result lands in the catch, so no page loads
			// and entity is empty.
			String val = intent.getExtras().getString("VAL");
			Gson gson = new Gson();
			// 解析后的实体
			entity = gson.fromJson(val, ComWebEntity.class);

			headTV.setText(entity.title);
			webview_common.loadUrl(entity.url);
			pageUrl = entity.url;
			// appHost is fixed here and never changes on navigation, so isAppPage compares every
			// later page with this host; a URL without a host leaves it null and every isAppPage
			// check fails.
			appHost = entity.url == null ? null : Uri.parse(entity.url).getHost();
		} catch (Exception e) {
			entity = new ComWebEntity();
		}

	}

	
	/*友盟统计界面*/
	private String mPageName = "H5浏览器页面";
	@Override
	protected void onResume() {
		// Paired with onPageEnd in onPause so the analytics library times this screen under
		// mPageName.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
	
	/**
	 * Page scripts call these methods on a WebView background thread. Each takes a type, matched
	 * without regard to case, and two parameters: when params parses as an empty JSON object,
	 * params2 is used instead. When params is not JSON at all, the catch drops the call silently.
	 */
	public class JSAction
	{
		@JavascriptInterface
		public void doWap(String type,String params,String params2)
		{
			if(type==null || type.length()==0)return;
			type=type.toLowerCase();
			
			try {
				JSONObject json = new JSONObject(params);
				// E.g. params "{}" with params2 "My Shop" passes "My Shop" on, while params
				// "{\"a\":1}" is kept as it is.
				if(json.length()==0)params=params2;
				Log.d("params", params.toString());
				if("setwebtitle".equals(type))
				{
					final String title = params;
					// the bridge calls in on its own thread; views change on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setWebTitle(title);
						}
					});
				}
			} catch (Exception e) {
				
			}

		}
		
		/**
		 * Wap 这里调用Menu
		 * @param type
		 * @param params
		 */
		@JavascriptInterface
		public void doMenu(String type,String params,String params2)
		{
			Log.d("params_json", params);
			// Sharing is refused unless the current page is on appHost.
			if(type==null || type.length()==0 || !isAppPage())return;
			type=type.toLowerCase();
			
			try {
				JSONObject json = new JSONObject(params);
				if(json.length()==0)params=params2;
				// The value passed on must be a JSON object for ShareWap; this only fills entity,
				// and the share sheet opens from the menu.
				if("sharewap".equals(type))
				{
					final String share = params;
					// ShareWap reads the WebView, which answers on the UI thread only
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShareWap(share);
						}
					});
					Log.d("params_share", params);
				}
			} catch (Exception e) {
				
			}

		}
		
		/**这里应该处理业务*/
		@JavascriptInterface
		public void doLocal(String type,String params,String params2)
		{
			// Scanning and locating are refused unless the current page is on appHost.
			if(type==null || type.length()==0 || !isAppPage())return;
			type=type.toLowerCase();
			
			try {
				JSONObject json = new JSONObject(params);
				if(json.length()==0)params=params2;
				Log.d("params", params.toString());
				if("doscan".equals(type))
				{
					doScan();
				}
				if("dolocate".equals(type))
				{
					doLocate();
				}
			} catch (Exception e) {
				
			}
		}

	}
	/**
	 * The scan result comes back through onActivityResult under request code 17.
	 */
	public void doScan()
	{
		Intent intent = new Intent(mContext,CaptureActivity.class);
		startActivityForResult(intent, 17);
	}
	
	/**
	 * Runs only for a logged-in member with a name. Just one listener is kept: a pending request
	 * is unregistered before the new one is added, and the listener removes itself on the first
	 * fix, so each call gives at most one LocateResult.
	 */
	public void doLocate()
	{
		try {
			
			if( user!=null && user.member_name!=null)
			{

				fhapp.locationClient.start();
				if (locateListener != null)
					fhapp.locationClient.unRegisterLocationListener(locateListener);
				//设置定位结果后回调
				fhapp.locationClient.registerLocationListener(locateListener = new BDLocationListener(){

					@Override
					public void onReceiveLocation(BDLocation location) {
						fhapp.locationClient.unRegisterLocationListener(this);
						try {
							String addrstr=location.getAddrStr();
							String latitude=Double.toString(location.getLatitude());
							String longitude=Double.toString(location.getLongitude());
							
							
							//定位获得结果后
							JSONObject json=new JSONObject();
							// The coordinates go to the page as strings made by Double.toString,
							// alongside the address text.
							json.put("addrstr", addrstr);
							json.put("longitude", longitude);
							json.put("latitude", latitude);
							
							doFHCallBack("LocateResult",json);
							
							// The same fix is also recorded through fhapp.NewLocation with the
							// member's id and name.
							fhapp.NewLocation(mContext,user.member_id, user.member_name, location.getLongitude(), location.getLatitude(), addrstr);
							
							
							
						} catch (Exception e) {
							
						}
					}});
			}
		} catch (Exception e) {
			Log.e("LocateOnWebError", e.getMessage());
		}
	}
	
	//设置网页标题
	public void setWebTitle(String title)
	{
		
		// Reached on the UI thread from doWap; a page title also unlocks the menu button.
		headTV.setText(title);
		Livmenu.setEnabled(true);
	}

	

	/**
	 * Absent or empty keys keep the current entity value, except title and link, which fall back
	 * to the WebView's title and URL. An img_url that fails Patterns.WEB_URL is replaced by a
	 * fixed image, and no img_url keeps the old thumb. Must run on the UI thread because it
	 * queries the WebView.
	 */
	public void ShareWap(String params) {

		try {
			JSONObject json = new JSONObject(params);

			String title = getJsonString(json, "title");
			String desc = getJsonString(json, "desc");
			String link = getJsonString(json, "link");
			String imgUrl = getJsonString(json, "img_url");
			String desc_timeline = getJsonString(json, "desc_timeline");
			String shareType=getJsonString(json, "shareType");
			Log.d("sharewap", json.toString());

			if (title != null && title.length() > 0)
				entity.title = title;
			else {
				try {
					entity.title = webview_common.getTitle();
				} catch (Exception e) {}
			}
				

			if (desc != null && desc.length() > 0)
				entity.content = desc;
			
			if (desc_timeline != null && desc_timeline.length() > 0)
				entity.content_timeline = desc_timeline;

			if (link != null && link.length() > 0)
				entity.url = link;
			else
				try {
					entity.url = webview_common.getUrl();
				} catch (Exception e) {}

			
			if (imgUrl != null && imgUrl.length() > 0)
			{
				if(Patterns.WEB_URL.matcher(imgUrl).matches())
					entity.thumb = imgUrl;
				else
					entity.thumb="http://www.shop.example/upload/201501/20/weidian.png";
			}
			
			if(shareType!=null && shareType.length()>0)
			{
				entity.shareType=shareType;
			}
			
			Log.d("sharewapok", "朋友圈:" + desc_timeline);
		} catch (Exception e) {
			Log.e("share_error", e.getMessage());
		}
	}

	public void doFHCallBack(String type, JSONObject json)
	{
		int appcode=BaseLib.getPkgInfo(mContext).versionCode;
		// The JSON text goes into the script as an object literal and the version code as a
		// string: type ScanResult, {"a":1} and version 5 load
		// javascript:fh.callBack('ScanResult',{"a":1},'5').
		webview_common.loadUrl("javascript:fh.callBack('"+type+"',"+json+",'"+ appcode +"')");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful results are handled; the SCANRESULT extra must be JSON, and any other
		// scan text is dropped by the catch.
		if(resultCode==RESULT_OK)
		{
			switch(requestCode)
			{
				
				case 17:
					if(data!=null)
					{
						try {
							
						Bundle extras = data.getExtras();
						String scanres = extras.getString("SCANRESULT");	
						//				我们这里返回的都是json格式
						JSONObject json = new JSONObject(scanres);
						doFHCallBack("ScanResult",json);
							
						} catch (Exception e) {
							
						}
					}
					break;
					
				default: 
					break;
			}

		}
	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@OnClick({ R.id.tv_share, R.id.tv_copylinks, R.id.tv_openbrowser,
			R.id.Lgoback, R.id.Lforward, R.id.Lrefresh, R.id.Livmenu })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			share();
			BOTAnimation(false);
			break;
		case R.id.tv_copylinks:

			String tmp_url = entity.url;
			// Flag 2 copies the URL-encoded page URL wrapped with the member id; any other flag
			// copies entity.url as it is.
			if (entity.flag == 2) {
				try {
					tmp_url = URLEncoder.encode(entity.url, "utf-8");
					tmp_url = WebVar.getShareActivityUrl(user.member_id,
							tmp_url);
				} catch (Exception e) {}
			}

			BaseLib.Clip(mContext, tmp_url);
			BOTAnimation(false);
			baseFunc.ShowMsgST("复制成功!");
			break;
		case R.id.tv_openbrowser:
			BaseLib.OpenBrowser(mContext, entity.url);
			BOTAnimation(false);
			break;
		case R.id.Lgoback:
			
			if(webview_common.canGoBack())
				webview_common.goBack();
			break;
		case R.id.Lforward:
			if(webview_common.canGoForward())
				webview_common.goForward();
			break;
		case R.id.Lrefresh:
			// Selected means loading finished (set in onPageFinished): while a page loads the
			// button stops it, otherwise it reloads.
			if(!iv_refresh.isSelected())
				webview_common.stopLoading();
			else
				webview_common.reload();
			break;
		case R.id.Livmenu:
			// Opening the menu first sends the page an empty onMenuShareWap callback so it can
			// hand share data back through doMenu; closing only hides the menu.
			Boolean flag = LMenu.getVisibility() == View.GONE;
			if(flag)
			{
				try{
				
					JSONObject jsonwap=new JSONObject();
					
					doFHCallBack("onMenuShareWap",jsonwap);
					
				} catch (Exception e) {
				}
				
			}
			BOTAnimation(flag);
			break;
		
		}
	}
	
	/**
	 * Reports a finished share to the server only when the page has set shareType: "myshop" posts
	 * page "2", any other type "1". Error "0" shows a toast except for platforms 1, 2 and 6. An
	 * invalid or outdated token clears the saved token and closes the screen.
	 */
	public void shareCallBack(int platform)
	{
		final int index = platform;
		final String s_shareType = entity.shareType;
		if(s_shareType==null || s_shareType.length()==0)return;

		String sharepage = "1";
		if("myshop".equals(s_shareType))sharepage="2";
		if("mygoods".equals(s_shareType))sharepage="1";
		if("goods".equals(s_shareType))sharepage="1";
		// 分享接口
		baseBO.share(sharepage,
				SharePlatformView.getShareType(platform), entity.id,user.member_id,
				user.token, entity.content, getVid(),entity.shop_id,entity.shop_type)
				.setShowDlg(false)
				.setCallBack(new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void onSuccess(String result) {
						try {

							JSONObject json = new JSONObject(result);
							String res = json.getString("result");
							String err = json.getString("error");
							
							Log.d("result", res);
							if (TextUtils.equals("0", err))
							{
								if (index != 1 && index != 2 && index != 6) {
									baseFunc.ShowMsgLT("完成分享");
								}
							} 
							else if ("invalid_token".equals(err)
									|| "outdate_token".equals(err)) {
								baseFunc.ShowMsgST("密钥已失效,请重新登录");
								// 密钥过期后,将重置当前的token
								try {
									user.token = null;
									db.update(user);
									finish();
								} catch (Exception e) {}
								
							}

						} catch (Exception e) {

							baseFunc.ShowMsgLT("回调出错");
						}
					}

					@Override
					public void onError(String msg) {

						baseFunc.ShowMsgLT("回调出错");
					}
				}).invokeByPOST();

	}

	/**
	 * 弹出分享窗口
	 */
	private void share() {
		// sentity is filled only in onPlatClick, when a platform is picked, from whatever entity
		// holds then. Goods types map to shareType 0 and all others to 1, and platform 2 takes the
		// timeline text instead of content.
		final ShareEntity sentity = new ShareEntity();
		final ShareKit kit = new ShareKit(mContext, sentity);
		kit.SetShareCallBack(new ShareKit.ShareCallBack() {

			@Override
			public void OnShareError(int arg0) {
				baseFunc.ShowMsgLT("分享出错");
			}

			@Override
			public void OnShareComplete(int arg0) {
				shareCallBack(arg0);
			}

			@Override
			public void OnShareCancel(int arg0) {
				baseFunc.ShowMsgLT("取消分享");
			}

			@Override
			public void onPlatClick(int arg0) {
				final int index = arg0;

				shareUrl = entity.url;
				if (entity.flag == 2) {
					try {
						shareUrl = URLEncoder
								.encode(entity.url, "utf-8");
						shareUrl = WebVar
								.getShareActivityUrl(user.member_id, shareUrl);
					} catch (Exception e) {}
				}
				
				int shareType = 1;
				if("myshop".equals(entity.shareType))shareType = 1;
				if("mygoods".equals(entity.shareType))shareType = 0;
				if("goods".equals(entity.shareType))shareType = 0;
				
				
				// ShareEntity分享内容部分
				sentity.text = entity.content;
				sentity.titleUrl = shareUrl;
				sentity.title = entity.title;
				sentity.imageUrl = entity.thumb;
				sentity.siteUrl = shareUrl;
				sentity.shareType = shareType;
				
				//判断是分享到朋友圈还是好友
				if(index==2)sentity.text = entity.content_timeline;
				
			}

		});
		kit.show();
	}
	
	@Override
	protected void onStop() {
		// Location updates stop whenever the screen is hidden; doLocate starts the client again on
		// its next call.
		fhapp.locationClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending listener so a late fix cannot call back into this page.
		if (locateListener != null)
			fhapp.locationClient.unRegisterLocationListener(locateListener);
		super.onDestroy();
	}

	/**
	 * Returns null for a missing key instead of throwing, which ShareWap reads as "keep the
	 * current value".
	 */
	public String getJsonString(JSONObject json, String keyname) {
		String vars = null;

		try {
			vars = json.getString(keyname);
		} catch (Exception e) {
		}
		return vars;
	}

	/**
	 * True shows the menu with a slide-in only when it is hidden; false always hides it with a
	 * slide-out.
	 */
	public void BOTAnimation(Boolean action) {
		if (action) {

			if (LMenu.getVisibility() == View.GONE) {
				LMenu.setVisibility(View.VISIBLE);
				LMenu.setAnimation(getTransAnim(true));
			}

		} else {

			LMenu.setVisibility(View.GONE);
			LMenu.setAnimation(getTransAnim(false));
		}
	}

	private TranslateAnimation getTransAnim(Boolean action) {
		// Y moves from one full height of the view to zero to slide in, and from zero to one
		// height to slide out, over 200 ms.
		float dxfrom = action ? 1 : 0;
		float dxto = action ? 0 : 1;
		TranslateAnimation titleup = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, dxfrom,
				TranslateAnimation.RELATIVE_TO_SELF, dxto);
		titleup.setDuration(200);
		titleup.setFillAfter(false);
		return titleup;
	}

	public WebViewClient client = new WebViewClient() {
		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			// Updated at every navigation start, so bridge checks follow the page now loading, not
			// the one that finished.
			pageUrl = url;
			iv_refresh.setImageResource(R.drawable.img_web_bot_stop);
			iv_refresh.setSelected(false);

			super.onPageStarted(webView, url, favicon);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);

			// Login data goes only to shop-host pages over http or https.
			if (isShopPage(url))
				tryWapLoginByApp();
			headTV.setText(webview_common.getTitle());
			Livmenu.setEnabled(true);
			iv_refresh.setImageResource(R.drawable.img_web_bot_refresh);
			iv_refresh.setSelected(true);

			// 隐藏居中底部的菜单
			String cmd = "javascript:appDisplayElement('id','shop-footer','none');";
			webview_common.loadUrl(cmd);

		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 出错时加载本地错误页面
			String errorpage = "file:///android_asset/error.html";
			// The bundled error page replaces the failing page, and it is also passed to super as
			// the failing URL.
			webview_common.loadUrl(errorpage);
			super.onReceivedError(view, errorCode, description, errorpage);
		}
	};

	private boolean isAppPage() {
		String url = pageUrl;
		// Hosts are compared without regard to case; a null page URL or appHost always fails the
		// check.
		return url != null && appHost != null && appHost.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	private boolean isShopPage(String url) {
		if (url == null)
			return false;
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// Schemes other than http and https, such as file or javascript, are rejected before the
		// host test.
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
			return false;
		return SHOP_HOST.equalsIgnoreCase(uri.getHost());
	}

	public void synCookies(String key, String sessionid) {
		try {
			String url = SHOP_HOST;
			// Each call writes one cookie with path / for SHOP_HOST and syncs it to storage; any
			// error is ignored.
			String cookies = key + "=" + sessionid + ";path=/";

			CookieSyncManager.createInstance(mContext);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(url, cookies);
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}

	}

	/**去登录，刷新短token_wap**/
	private void getTokenWap()
	{
		
		// Skipped when no member is logged in.
		if(user==null || user.member_id==null)return;
			try {
				Log.d("WapTokenService", "触发刷新");
				baseBO.getTokenWap(user.member_id, user.token_wap)
						.setShowDlg(false).setCallBack(new WebServiceUtil.WebServiceCallBack() {

							@Override
							public void onSuccess(String result) {
								try {

									JSONObject json = new JSONObject(result);
									String tokenWap = json.getString("result");
									String err = json.getString("error");
									if (TextUtils.equals("0", err))
									{
										Log.d("WapTokenService", tokenWap);
										// An empty token leaves the stored one unchanged.
										if(!"".equals(tokenWap))
										{
											//success
											user.token_wap=tokenWap;
											db.saveOrUpdate(user);
										}
										
									} else {
										Log.d("WapTokenService", err);
									}

								} catch (Exception e) {
									Log.d("WapTokenService", e.getMessage());
								}
							}

							@Override
							public void onError(String msg) {
								Log.d("WapTokenService", msg);
							}
						}).invokeByPOST();
			} catch (Exception e) {
				Log.d("WapTokenService", e.getMessage());
			}
	}
	
	//调用cookie 尝试登陆sessionid
	public void tryWapLoginByCookie(String token)
	{
		// Session cookies are removed first, then key, userid, username and istuiguang are each
		// written with synCookies.
		CookieSyncManager.createInstance(mContext);
		CookieManager.getInstance().removeSessionCookie();
		synCookies("key", token);
		synCookies("userid", user.member_id);
		synCookies("username", user.member_name);
		synCookies("istuiguang", "1");
	}
	

	public void tryWapLoginByApp()
	{
		try {
			JSONObject json = new JSONObject();
			
			// Sends token_wap, the member id and the name to the page as onSignWap after each
			// shop-page load; a null user lands in the catch.
			json.put("key", user.token_wap);
			json.put("userid", user.member_id);
			json.put("username", user.member_name);
			
			doFHCallBack("onSignWap",json);
		} catch (Exception e) {
		}
	}
	
	public WebChromeClient chromeClient = new WebChromeClient()
	{
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
	};

}
