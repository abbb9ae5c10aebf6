/*
 * Builds and sends one HTTP request to the mall API through xUtils HttpUtils, configured by
 * chained setters before invokeByGET or invokeByPOST is called. The URL is WebVar_M.BASEURL plus
 * act and op taken from module and operation. The params map becomes extra query parameters for
 * GET or form body fields for POST. A LoadingDialog appears in onStart and is dismissed on
 * success, failure or cancel, and the optional callback receives the response body or the error
 * message.
 */
package com.brilelia.toolkits.webservice.merchant;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.widgets.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebServiceUtil_M {
	public final static HttpRequest.HttpMethod M_GET = HttpRequest.HttpMethod.GET;
	public final static HttpRequest.HttpMethod M_POST = HttpRequest.HttpMethod.POST;
	
	/**
	 * Receives the raw response text on success or the HTTP layer's failure message; it is never
	 * called when the network check stops the request before sending.
	 */
	public interface WebServiceCallBack {
		public void onSuccess(String result);
		public void onError(String error);
	}
	
	private Context mContext;
	private HttpUtils httpUtils;
	private BaseFunc baseFunc;
	
	private String module;
	private String moperation;
	private String loadingmsg = "提交中";
	
	/**
	 * Entries are sent in HashMap iteration order, so their order in the URL or body is not the
	 * order of the setParam calls.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();
	
	private Boolean debug = false;
	private WebServiceCallBack callBack = null;
	private LoadingDialog iDialog;
	private Boolean showdlg=true;
	
	public WebServiceUtil_M setCallBack(WebServiceCallBack aCallBack) {
		this.callBack = aCallBack;
		return this;
	}
	
	public WebServiceUtil_M setDebug(Boolean flag) {
		this.debug = flag;
		return this;
	}
	
	public WebServiceUtil_M setOperation(String operation) {
		this.moperation = operation;
		return this;
	}
	
	public WebServiceUtil_M setModule(String module) {
		this.module = module;
		return this;
	}
	
	public WebServiceUtil_M setMsg(String msg){
		this.loadingmsg = msg;
		return this;
	}
	
	public WebServiceUtil_M setParam(String key,Object obj){
		this.params.put(key, obj);
		return this;
	}
	
	public WebServiceUtil_M setShowDlg(Boolean flag){
		this.showdlg = flag;
		return this;
	}
	
	/**
	 * Replaces the map rather than merging into it, so parameters set earlier are dropped and
	 * later setParam calls write into the caller's map.
	 */
	public WebServiceUtil_M setParams(HashMap<String, Object> hashmap) {
		this.params = hashmap;
		return this;
	}
	
	public WebServiceUtil_M(Context context) {
		mContext = context;
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(1000);
		baseFunc = new BaseFunc(mContext);
		iDialog = new LoadingDialog(mContext);
	}

	public void invokeByGET() {
		// A network type of 0 means no connection: a toast is shown and nothing is sent, so no
		// callback fires and the dialog never appears.
		if (baseFunc.getNetworkType() == 0) {
			baseFunc.ShowMsgST("网络未连接...");
		} else {
			String url = WebVar_M.BASEURL;
			
			// act is appended after '?' and op after '&', both unencoded, so they must already be
			// URL-safe. With module "common_index" and operation "get_goods_class" this yields
			// BASEURL?act=common_index&op=get_goods_class.
			if(module!=null && !module.isEmpty()){
				url = url + "?act=" + module;
			}
			
			if(moperation!=null && !moperation.isEmpty()){
				url = url + "&op=" + moperation;
			}
			
			if(params.size()>0){
				Iterator iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					// Each key and value is UTF-8 URL-encoded, so pid=3 becomes &pid=3 and a value
					// "a b&c" becomes a+b%26c, which keeps reserved characters from splitting the
					// query.
					url = url+ "&"+encodeQueryPart(entry.getKey())+"="+encodeQueryPart(entry.getValue());
				}
			}
			
			httpUtils.send(M_GET,
					url, new RequestCallBack<String>() {

						@Override
						public void onCancelled() {
							if (debug)
								baseFunc.ShowMsgLT("onCancel");
							if(iDialog!=null)
								iDialog.dismiss();
							super.onCancelled();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onStart() {
							// The dialog is shown only when showdlg is true, but every completion
							// path dismisses it regardless of showdlg.
							if (showdlg) {
								iDialog.setMessage(loadingmsg);
								iDialog.show();
							}
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (debug) {
								baseFunc.ShowMsgLT("onError:" + msg + "\ndetail:"
										+ error.getMessage());
							}

							if (callBack != null) {
								callBack.onError(msg);
							}
							
							if(iDialog!=null)
								iDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (debug)
								baseFunc.ShowMsgLT(responseInfo.result);

							if (callBack != null) {
								callBack.onSuccess(responseInfo.result);
							}
							
							if(iDialog!=null)
								iDialog.dismiss();
						}

					});
		}
	}

	/**
	 * String.valueOf turns null into the text "null"; if UTF-8 were unavailable, the text would go
	 * out unencoded.
	 */
	private static String encodeQueryPart(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public void invokeByPOST() {
		if (baseFunc.getNetworkType() == 0) {
			baseFunc.ShowMsgST("网络未连接...");
		} else {
			String url = WebVar_M.BASEURL;
			
			if(module!=null && !module.isEmpty()){
				url = url + "?act=" + module;
			}
			
			if(moperation!=null && !moperation.isEmpty()){
				url = url + "&op=" + moperation;
			}
			
			RequestParams reparams = new RequestParams();
			if(params.size()>0){
				Iterator iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					// Parameters go into the form body instead of the URL, so act and op are the
					// only query parameters on a POST; values are converted with toString.
					reparams.addBodyParameter(entry.getKey().toString(), entry.getValue().toString());
				}
			}
			httpUtils.send(M_POST, url,reparams, new RequestCallBack<String>() {

						@Override
						public void onCancelled() {
							if (debug)
								baseFunc.ShowMsgLT("onCancel");
							if(iDialog!=null)
								iDialog.dismiss();
							super.onCancelled();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onStart() {
							if (showdlg) {
								iDialog.setMessage(loadingmsg);
								iDialog.show();
							}
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (debug) {
								baseFunc.ShowMsgLT("onError:" + msg + "\ndetail:"
										+ error.getMessage());
							}

							if (callBack != null) {
								callBack.onError(msg);
							}
							
							if(iDialog!=null)
								iDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (debug)
								baseFunc.ShowMsgLT(responseInfo.result);

							if (callBack != null) {
								callBack.onSuccess(responseInfo.result);
							}
							
							if(iDialog!=null)
								iDialog.dismiss();
						}

					});
		}
	}

}
