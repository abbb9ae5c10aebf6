/*
 * Shows one shop's page in a WebView and lets the user proxy (代理) that shop or share it. init
 * reads the Shoptpl passed as JSON in the launching intent, loads the shop's subdomain page and
 * chooses which of two status views to show. The copy button opens a confirm dialog whose confirm
 * calls UseShopTpl; that method posts to the server and, on success, refreshes the fork list and
 * swaps the views. The tpl field is shared state read by every action handler, and both the proxy
 * and share paths act only when its shop_id is set. The WebView client hides the page footer after
 * each load and switches to a local error page on failure.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ForkShopList;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.Model.Shoptpl;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ShopWebView extends BaseActivity {

	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(R.id.copyshopstatus)
	TextView copyshopstatus;
	@ViewInject(R.id.copyshop)
	TextView tv_copyshop;

    @ViewInject(R.id.webview_common)
    WebView webview_common;

    private String loadUrl;
    private Shoptpl tpl;

	@Override
	public void init() {
		super.init();

		// The layout must be set before ViewUtils.inject, because injection looks up the annotated
		// view ids in the content view; touching those fields earlier would hit null.
		setContentView(R.layout.shop_webview);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);

        comment.setVisibility(View.VISIBLE);
        comment.setImageResource(R.drawable.selector_btn_share);

		WebSettings webSettings = webview_common.getSettings();
		// Every load goes to the network, so reopening the screen shows current shop content
		// rather than a cached copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		// The default agent string is kept and the token FHMicroShop is appended, so each request
		// from this WebView carries it.
		String user_agent = webSettings.getUserAgentString() + " FHMicroShop";
		webSettings.setUserAgentString(user_agent);
		webview_common.setWebViewClient(client);
		webview_common.setWebChromeClient(chromeClient);

		fhapp.getTokenWap();
		try {
			Intent intent = getIntent();
			// Any failure here, such as missing extras, JSON that does not parse, or a null result
			// from Gson, throws and jumps to the catch below.
			String val = intent.getExtras().getString("VAL");
			tpl = new Gson().fromJson(val, Shoptpl.class);
			loadUrl = "http://" + tpl.shop_id + ".store.example/";

            headTV.setText(tpl.shop_name);

            webview_common.loadUrl(loadUrl);

			// existed == 1 shows the status label and hides the copy button. Otherwise the copy
			// button appears only when the local db has no ForkShopList row for fork_id, or that
			// row has no fork_id.
			if (tpl.existed == 1) {
				copyshopstatus.setVisibility(View.VISIBLE);
				tv_copyshop.setVisibility(View.GONE);
			} else {
				final ForkShopList f = db.findById(ForkShopList.class,tpl.fork_id);
				if (f == null || f.fork_id == null) {
					tv_copyshop.setVisibility(View.VISIBLE);
					copyshopstatus.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			// The fallback keeps tpl non-null for the handlers below, which still act only if its
			// shop_id is set.
			tpl = new Shoptpl();
		}
        }

        @OnClick({R.id.iv_goback, R.id.iv_forward, R.id.copyshop})
        public void onViewClick(View v) {
                // The back and forward arrows step through WebView history and do nothing at
                // either end. The copy button asks for confirmation before any request is sent.
                switch (v.getId()) {
                case R.id.iv_goback:
                    if (webview_common.canGoBack()) {
                        webview_common.goBack();
                    }
                    break;
                case R.id.iv_forward:
                	if (webview_common.canGoForward()) {
                		webview_common.goForward();
                    }
                	break;
                case R.id.copyshop:
					new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
							.setTitleText("温馨提示").setContentText("您确定代理该微店吗?")
							.setConfirmText("确定").setCancelText("取消")
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									UseShopTpl();
								}
							}).show();
                	break;
                default:
                    break;
                }
        }
	
	
	/**
	 * 代理别人的个人微店
	 */
	public void UseShopTpl() { 
        // Sends shop_id, the user's member_id, store_id and token by POST; nothing is sent when
        // tpl or its shop_id is missing.
        if(tpl != null && tpl.shop_id != null){
        	
            baseBO.UseShopTpl(tpl.shop_id, user.member_id, tpl.store_id, user.token)
                	.setCallBack(new WebServiceUtil.WebServiceCallBack() {
                        
    	                @Override
    	                public void onSuccess(String result) {
    	                    try {
    	                    	// The reply must be a JSON object with both result and error keys.
    	                    	// A missing key throws, is logged, and ends the callback with no
    	                    	// UI change.
    	                    	JSONObject json = new JSONObject(result);
    	            			String res = json.getString("result");
    							String err = json.getString("error");

    							// Any error other than the string 0 counts as failure, and result
    							// used means this user already proxies the shop. Every other
    							// result value falls through to the success path.
    							if (!TextUtils.equals("0", err)) {
    								baseFunc.ShowMsgST("代理失败");
    								return;
    							}
    							
    							if(TextUtils.equals("used", res)){
    								baseFunc.ShowMsgST("你已经代理过该微店了!");
    								return;
    							}
    	                    } catch (Exception e) {
    							Log.e("UseShopTpl", e.getMessage());
    	                    	return;
    	                    }
    	                    
    	                    try {
    	                    	// Reloads the user's forked shops, then shows the success dialog
    	                    	// and swaps the copy button for the status label, so it cannot be
    	                    	// pressed again on this screen.
    	                    	fhapp.getForkShops(mContext);
    	                    	ShowcopySuccess();
    	                    	tv_copyshop.setVisibility(View.GONE);
    	            			copyshopstatus.setVisibility(View.VISIBLE);
    	                    } catch (Exception e) {}
    	                }

                    @Override
                    public void onError(String msg) {
                        Log.e("UseShopTpl", msg);
                    }
                    
        }).invokeByPOST();
        }
    }
	
	
	/**
	 * 代理微店成功提示
	 */
	private void ShowcopySuccess() {
		// Cancel (继续浏览) just closes this screen. Confirm (管理微店) opens AllShopListActivity first
		// and then closes it, so either choice leaves this page.
		new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText("温馨提示").setContentText("微店代理成功!")
				.setConfirmText("管理微店").setCancelText("继续浏览")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						finish();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						baseFunc.GOTOActivity(AllShopListActivity.class);
						finish();
					}
				}).show();
	}

	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.comment })
	public void onTopClick(View v) {
		Shopinfo shop;

		switch (v.getId()) {
		case R.id.backBtn: // 返回按钮
			// The header back button walks back through pages inside the WebView and closes the
			// activity only when no history is left.
			if(webview_common.canGoBack()){
				webview_common.goBack();
			}else{
				finish();
			}
			break;

		case R.id.comment: // 分享微店
			// Copies the display fields of tpl into a Shopinfo owned by the current user. It hands
			// that to shareUtils with a text made of the shop name, the scope and a fixed slogan.
			if (tpl != null && tpl.shop_id != null) {
				shop = new Shopinfo();
				shop.member_id = user.member_id;
				shop.shop_banner = tpl.shop_banner;
				shop.shop_id = tpl.shop_id;
				shop.shop_logo =  tpl.shop_logo;
				shop.shop_name =  tpl.shop_name;
				shop.shop_scope =  tpl.shop_scope;
				shop.shop_time =  tpl.shop_time;

				String sharecontent = tpl.shop_name + "\n" + tpl.shop_scope + "｛0门槛,0成本创业,就来分红微店｝";
				shareUtils.shareMyShop(shop, "1" , sharecontent);
			}
			break;

		default:
			break;
		}

	}


	public WebViewClient client = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Calls the page-defined appDisplayElement function to set the shop-footer element's
			// display to none. This runs after every finished load, including history navigation.
			String cmd = "javascript:appDisplayElement('id','shop-footer','none');";
			webview_common.loadUrl(cmd);
			
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On a load error the WebView is sent to the bundled error.html asset instead.
			String url = "file:///android_asset/error.html";
			webview_common.loadUrl(url); // 网页访问失败，则读取本地资源
			super.onReceivedError(view, errorCode, description, url);
		}
	};

	public WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onShowCustomView(View view,
				android.webkit.WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

		}

	};


	
	/*	友盟统计
	 */
	private String	    mPageName		= "精品微店详情页界面";
	
	@Override
	protected void onResume() {
		// The start and end calls share mPageName, so Umeng can pair them into one page visit.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

}
