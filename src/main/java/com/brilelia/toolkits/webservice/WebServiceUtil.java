/*
 * Builds and sends asynchronous HTTP calls to the fixed API endpoint using xUtils HttpUtils,
 * configured through chained setters. The operation becomes an op query parameter. Parameters go
 * into the query string for GET, percent-encoded, or into the form body for POST. A loading dialog
 * can be shown from onStart and is dismissed on success, failure or cancel. The result string or
 * error message is passed to an optional WebServiceCallBack. Settings live in fields, so a call
 * uses whatever was set before it.
 */
package com.brilelia.toolkits.webservice;

import android.content.Context;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.widgets.LoadingDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebServiceUtil {
    private Context mContext;

    private HttpUtils httpUtils;
    private String moperation;
    /**
     * Default dialog text, replaced by setMsg.
     */
    private String loadingmsg = "提交中";
    /**
     * Shared by both invoke methods and never cleared, so parameters carry over to later calls on
     * the same instance.
     */
    private HashMap<String, Object> params = new HashMap();

    private Boolean debug = false;
    private WebServiceCallBack callBack = null;
    private Boolean showdlg = true;
    private LoadingDialog iDialog;
    private BaseFunc baseFunc;
    public static final HttpRequest.HttpMethod M_GET = HttpRequest.HttpMethod.GET;
    public static final HttpRequest.HttpMethod M_POST = HttpRequest.HttpMethod.POST;

    public WebServiceUtil(Context context) {
        this.mContext = context;
        this.httpUtils = new HttpUtils();
        // Sets the HttpUtils cache expiry to 1000 ms, so a repeated identical GET within about a
        // second may be served from cache.
        this.httpUtils.configCurrentHttpCacheExpiry(1000L);
        this.baseFunc = new BaseFunc(this.mContext);
        this.iDialog = new LoadingDialog(this.mContext);
    }

    public WebServiceUtil setCallBack(WebServiceCallBack callback)
    {
        this.callBack = callback;
        return this;
    }

    public WebServiceUtil setDebug(Boolean flag) {
        this.debug = flag;
        return this;
    }

    public WebServiceUtil setOperation(String operation) {
        this.moperation = operation;
        return this;
    }

    public WebServiceUtil setMsg(String msg) {
        this.loadingmsg = msg;
        return this;
    }

    public WebServiceUtil setParam(String key, Object obj) {
        this.params.put(key, obj);
        return this;
    }

    public WebServiceUtil setShowDlg(Boolean flag) {
        this.showdlg = flag;
        return this;
    }

    /**
     * Stores the caller's map itself, not a copy, so later setParam calls write into that map.
     */
    public WebServiceUtil setParams(HashMap<String, Object> hashMap) {
        this.params = hashMap;
        return this;
    }

    public void invokeByGET()
    {
        // A network type of 0 shows a short toast and returns. The callback is not called and the
        // dialog is not shown.
        if (this.baseFunc.getNetworkType() == 0)
        {
            this.baseFunc.ShowMsgST("网络未连接...");
            return;
        }
        String url = WebVar.BASE_WEBSERVICE_URL;

        if ((this.moperation != null) && (!this.moperation.equals("")))
        {
            // Joined with "&" because the base URL already carries a query string. For example,
            // operation "login" appends "&op=login".
            url = url + "&op=" + this.moperation;
        }

        if (this.params.size() > 0)
        {
            Iterator iterator = this.params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                // Only the value is encoded and the key goes in as is. A value "a b" becomes
                // "a%20b", a null value becomes the text "null", and the order follows HashMap
                // iteration.
                url = url + "&" + entry.getKey() + "=" + Uri.encode(String.valueOf(entry.getValue()));
            }
        }

        // Returns at once. The results arrive later through the overridden callbacks below.
        this.httpUtils.send(M_GET, url, new RequestCallBack<String>() {
            @Override
			public void onCancelled() {
                if (WebServiceUtil.this.debug) {
                    WebServiceUtil.this.baseFunc.ShowMsgLT("onCancel");
                }
                super.onCancelled();
                if (WebServiceUtil.this.iDialog != null) {
                    WebServiceUtil.this.iDialog.dismiss();
                }
            }

            @Override
			public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
			public void onStart() {
                // The dialog appears only when showdlg is true, but every ending callback
                // dismisses it whether or not it was shown.
                if (WebServiceUtil.this.showdlg.booleanValue()) {
                    WebServiceUtil.this.iDialog.setMessage(WebServiceUtil.this.loadingmsg);
                    WebServiceUtil.this.iDialog.show();
                }
                super.onStart();
            }

            @Override
			public void onFailure(HttpException error, String msg) {
                if (WebServiceUtil.this.debug) {
                    WebServiceUtil.this.baseFunc.ShowMsgLT("onError:" + msg + "\ndetail:" + error.getMessage());
                }
                if (WebServiceUtil.this.callBack != null) {
                    // Passes only xUtils' message string. The HttpException detail reaches the
                    // user only through the debug toast.
                    WebServiceUtil.this.callBack.onError(msg);
                }
                if (WebServiceUtil.this.iDialog != null)
                    WebServiceUtil.this.iDialog.dismiss();
            }

            @Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
                if (WebServiceUtil.this.debug) {
                    WebServiceUtil.this.baseFunc.ShowMsgLT(responseInfo.result);
                }
                if (WebServiceUtil.this.callBack != null) {
                    WebServiceUtil.this.callBack.onSuccess(responseInfo.result);
                }
                if (WebServiceUtil.this.iDialog != null)
                    WebServiceUtil.this.iDialog.dismiss();
            }
        });
    }

    public void invokeByPOST()
    {
        if (this.baseFunc.getNetworkType() == 0)
        {
            this.baseFunc.ShowMsgST("网络未连接...");
            return;
        }
        String url = WebVar.BASE_WEBSERVICE_URL;

        if ((this.moperation != null) && (!this.moperation.equals("")))
        {
            url = url + "&op=" + this.moperation;
        }

        RequestParams reparams = new RequestParams();
        if (this.params.size() > 0)
        {
            for (Iterator iterator = this.params.entrySet().iterator(); iterator.hasNext(); ) { Map.Entry entry = (Map.Entry)iterator.next();
                // Unlike the GET path, a null key or value throws here because toString is called
                // directly, and the values are not encoded by this code.
                reparams.addBodyParameter(entry.getKey().toString(), entry.getValue().toString());
            }
        }

        this.httpUtils.send(M_POST, url, reparams, new RequestCallBack<String>() {
            @Override
			public void onCancelled() {
                if (WebServiceUtil.this.debug) {
                    WebServiceUtil.this.baseFunc.ShowMsgLT("onCancel");
                }
                super.onCancelled();
                if (WebServiceUtil.this.iDialog != null) {
                    WebServiceUtil.this.iDialog.dismiss();
                }
            }

            @Override
			public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
			public void onStart() {
                if (WebServiceUtil.this.showdlg.booleanValue()) {
                    WebServiceUtil.this.iDialog.setMessage(WebServiceUtil.this.loadingmsg);
                    WebServiceUtil.this.iDialog.show();
                }
                super.onStart();
            }

            @Override
			public void onFailure(HttpException error, String msg) {
                if (WebServiceUtil.this.debug) {
                    WebServiceUtil.this.baseFunc.ShowMsgLT("onError:" + msg + "\ndetail:" + error.getMessage());
                }
                if (WebServiceUtil.this.callBack != null) {
                    WebServiceUtil.this.callBack.onError(msg);
                }
                if (WebServiceUtil.this.iDialog != null)
                    WebServiceUtil.this.iDialog.dismiss();
            }

            @Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
                if (WebServiceUtil.this.debug) {
                    WebServiceUtil.this.baseFunc.ShowMsgLT(responseInfo.result);
                }
                if (WebServiceUtil.this.callBack != null) {
                    WebServiceUtil.this.callBack.onSuccess(responseInfo.result);
                }
                if (WebServiceUtil.this.iDialog != null)
                    WebServiceUtil.this.iDialog.dismiss();
            }
        });
    }

    /**
     * Exactly one of its methods runs per completed request. A cancelled request calls neither.
     */
    public static abstract interface WebServiceCallBack
    {
        public abstract void onError(String error);

        public abstract void onSuccess(String result);
    }
}
