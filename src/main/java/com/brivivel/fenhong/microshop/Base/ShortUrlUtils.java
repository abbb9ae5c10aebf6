/*
 * Shortens a long URL through the Sina Weibo short-URL service. The constructor URL-encodes the
 * long URL into the request, setCallBack stores a listener, and getShortUrl fetches on a new
 * thread. The thread posts success or failure to a Handler, which calls the listener.
 */
package com.brivivel.fenhong.microshop.Base;

import android.os.Handler;
import android.os.Message;
import android.util.Patterns;

import com.brilelia.toolkits.NetworkUtil;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博短网址《URL转短链》
 */
public class ShortUrlUtils {
    public static final String APIKEY = "YOUR_SINA_APP_KEY";
    public static final String APIBASEURL = "http://api.t.sina.com.cn/short_url/shorten.json?source=" + APIKEY;
    private String url;
    private ShortUrlCallBack callback;
    private String shorturl;

    /**
     * @param longurl 长链接，有时如果长链接中带参数，参数串需要编码，比如参数中含有&符号等等
     */
    public ShortUrlUtils(String longurl) {
        try{
            longurl = URLEncoder.encode(longurl, "utf-8");
        }catch (Exception ex){}
        // If encoding fails, the raw URL is appended unencoded.
        this.url = APIBASEURL + "&url_long=" + longurl;
    }

    public ShortUrlUtils setCallBack(ShortUrlCallBack cb) {
        this.callback = cb;
        return this;
    }

    public void getShortUrl() {
         new Thread(new Runnable() {
             @Override
             public void run() {
                 try{
                     // The reply must be a JSON array whose first object has "url_short"; an empty
                     // array or a missing key throws and is reported as an error.
                     String result= NetworkUtil.httpGet(url);
                     JSONArray ja=new JSONArray(result);
                     JSONObject json=(JSONObject)ja.opt(0);
                     shorturl=json.getString("url_short");
                     // A value that does not match Android's web URL pattern is also treated as a
                     // failure.
                     if(shorturl!=null && Patterns.WEB_URL.matcher(shorturl).matches()){
                         handler.sendEmptyMessage(0);
                     }else{
                         handler.sendEmptyMessage(1);
                     }
                 }catch (Exception ex){
                     handler.sendEmptyMessage(1);
                 }
             }
         }).start();
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that created
     * this object; construct it on a thread with a Looper. Without a callback, results are
     * dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://成功获取短链接
                    if (callback != null) {
                        callback.onSuccess(shorturl);
                    }
                    break;
                case 1://error
                    if (callback != null) {
                        // onError receives the full request URL, not the original long URL.
                        callback.onError(url);
                    }
                    break;
            }
        }
    };

    public interface ShortUrlCallBack {
        public void onSuccess(String url);
        public void onError(String url);
    }




}
