package cn.xg;

import android.os.Handler;
import android.os.Looper;

import com.brilelia.toolkits.NetworkUtil;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends one push to one account through the XG push server's REST API (v2 push/single_account).
 * The message is JSON {title, content, custom_content:{key values}}. Built with true it is sent
 * as a notification (message_type 1), with false as a pass-through message (message_type 2) that
 * the receiving app handles in its push receiver's onTextMessage.
 * <p>
 * The request runs on a background thread; the callback runs on the main looper: onSuccess when
 * the reply's ret_code is 0, otherwise onError with the reply's err_msg (or the I/O error).
 * Title, content, key values and callback are taken when pushmsg2Singleaccount is called, so one
 * instance can be reused for the next message while a send is still running.
 */
public class XgMsgUtil {
    public static final String ACCESS_ID = "2100000000";
    public static final String SECRET_KEY = "secret";

    static final String HOST = "openapi.xg.qq.com";
    static final String PATH = "/v2/push/single_account";
    static final String URL = "http://" + HOST + PATH;

    private static final int TYPE_NOTIFICATION = 1;
    private static final int TYPE_MESSAGE = 2;

    private final boolean notification;
    private String title = "";
    private String content = "";
    private final Map<String, String> keyValues = new LinkedHashMap<String, String>();
    private XgMsgCallBack callBack;

    public XgMsgUtil(boolean notification) {
        this.notification = notification;
    }

    public XgMsgUtil setTitle(String title) {
        this.title = title;
        return this;
    }

    public XgMsgUtil setContent(String content) {
        this.content = content;
        return this;
    }

    /** Adds or replaces one custom_content entry. */
    public XgMsgUtil putKeyValue(String key, String value) {
        keyValues.put(key, value);
        return this;
    }

    public XgMsgUtil setCallBack(XgMsgCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void pushmsg2Singleaccount(final String account) {
        final XgMsgCallBack cb = callBack;
        final Map<String, String> params;
        try {
            params = buildParams(account, System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            deliver(cb, false, String.valueOf(e.getMessage()));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String reply = NetworkUtil.httpPost(URL, params);
                    JSONObject json = new JSONObject(reply);
                    if (json.optInt("ret_code", -1) == 0) {
                        deliver(cb, true, null);
                    } else {
                        deliver(cb, false, json.optString("err_msg", reply));
                    }
                } catch (Exception e) {
                    deliver(cb, false, String.valueOf(e.getMessage()));
                }
            }
        }, "xg-push-send").start();
    }

    /** The form fields of the request, sign included. */
    Map<String, String> buildParams(String account, long timestamp) throws Exception {
        JSONObject custom = new JSONObject();
        for (Map.Entry<String, String> e : keyValues.entrySet()) {
            custom.put(e.getKey(), e.getValue());
        }
        JSONObject message = new JSONObject();
        message.put("title", title == null ? "" : title);
        message.put("content", content == null ? "" : content);
        message.put("custom_content", custom);

        Map<String, String> params = new TreeMap<String, String>();
        params.put("access_id", ACCESS_ID);
        params.put("timestamp", Long.toString(timestamp));
        params.put("account", account == null ? "" : account);
        params.put("message_type", Integer.toString(notification ? TYPE_NOTIFICATION : TYPE_MESSAGE));
        params.put("message", message.toString());
        params.put("sign", sign("POST", params));
        return params;
    }

    /** MD5 hex of method + host + path + the sorted k=v pairs + secret key. */
    static String sign(String method, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(HOST).append(PATH);
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(SECRET_KEY);
        return md5Hex(sb.toString());
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(d.length * 2);
            for (byte b : d) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deliver(final XgMsgCallBack cb, final boolean ok, final String err) {
        if (cb == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    cb.onSuccess();
                } else {
                    cb.onError(err);
                }
            }
        });
    }

    public interface XgMsgCallBack {
        void onSuccess();

        void onError(String err);
    }
}
