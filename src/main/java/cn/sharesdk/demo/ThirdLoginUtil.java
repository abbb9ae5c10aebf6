/*
 * Runs ShareSDK third-party login for Sina Weibo, WeChat and QQ and hands the user profile to a
 * callback for each platform. Each login method gets the platform, attaches a listener, clears the
 * stored account and calls showUser. The listener copies fields from the returned map into the
 * matching auth object and posts a message code to handler, which calls the registered callbacks
 * on the thread whose Looper it was bound to. Callbacks are set beforehand through the chained
 * setters. ERROR and CANCEL reach every registered callback, not just the one for the platform
 * that failed.
 */
package cn.sharesdk.demo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brivivel.fenhong.microshop.Model.QQAuth;
import com.brivivel.fenhong.microshop.Model.SinaAuth;
import com.brivivel.fenhong.microshop.Model.WechatAuth;
import com.google.gson.Gson;

import java.util.HashMap;

public class ThirdLoginUtil{
    private Context mContext;

    /**
     * Message codes posted to handler; only the what value is sent, and the profile travels
     * through the shared auth fields.
     */
    public static final int SINAOK = 0x01;
    public static final int WECHATOK = 0x02;
    public static final int ERROR = 0x03;
    public static final int CANCEL = 0x04;
    public static final int QQOK = 0x05;

    /**
     * One auth object per platform, created once and overwritten on each login, so a callback's
     * auth argument is the same instance every time.
     */
    private SinaAuth sinaAuth;
    private WechatAuth wechatAuth;
    private QQAuth qqAuth;

    /**
     * Any of these may stay null; handler skips the ones that are unset.
     */
    private sinaLoginCallBack sinaCB = null;
    private weChatLoginCallBack wechatCB = null;
    private qqLoginCallBack qqBack = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs ThirdLoginUtil, so
     * that thread must have one, and every callback runs on it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SINAOK:
                    if(sinaCB!=null)
                        sinaCB.onSuccess(sinaAuth);

                    break;
                case WECHATOK:
                    if(wechatCB!=null)
                        wechatCB.onSuccess(wechatAuth);
                    break;
                // The message carries no platform, so a failure in one login is reported to all
                // registered callbacks; with Sina and QQ both set, a QQ error also calls
                // sinaCB.onError().
                case ERROR:
                    if(sinaCB!=null)
                        sinaCB.onError();
                    if(wechatCB!=null)
                        wechatCB.onError();
                    if(qqBack!=null)
                        qqBack.onError();
                    break;
                case CANCEL:
                    if(sinaCB!=null)
                        sinaCB.onCancel();
                    if(wechatCB!=null)
                        wechatCB.onCancel();
                    if(qqBack!=null)
                        qqBack.onCancel();
                    break;
                case QQOK:
                    if(qqBack!=null)
                        qqBack.onSuccess(qqAuth);
                    break;
            }
        }
    };

    public ThirdLoginUtil(Context c){
        mContext = c;
        sinaAuth = new SinaAuth();
        wechatAuth = new WechatAuth();
        qqAuth = new QQAuth();
    }

    /**
     * Returns this so the setters can be chained, as in new
     * ThirdLoginUtil(c).setSinaCallBack(s).setQQCallBack(q).
     */
    public ThirdLoginUtil setSinaCallBack(sinaLoginCallBack sc){
        this.sinaCB = sc;
        return this;
    }
    public ThirdLoginUtil setweChatCallBack(weChatLoginCallBack wc){
        this.wechatCB = wc;
        return this;
    }

    public ThirdLoginUtil setQQCallBack(qqLoginCallBack qc){
        this.qqBack = qc;
        return this;
    }

    /**
     * sina login
     */
    public void sinalogin(){
        Platform sina = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
        sina.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handler.sendEmptyMessage(ERROR);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // A missing key makes get() return null and toString() throw. The catch below
                // turns that into ERROR, so all eight keys are required. Fields set before the
                // failing key stay in sinaAuth.
                try{
                    // A null or empty map counts as an error, so SINAOK is only sent after all
                    // fields have been read.
                    if(hashMap!=null&&hashMap.size()>0){
                        sinaAuth.id = hashMap.get("id").toString();
                        sinaAuth.name = hashMap.get("name").toString();
                        sinaAuth.avatar_large = hashMap.get("avatar_large").toString();
                        sinaAuth.gender = hashMap.get("gender").toString();
                        sinaAuth.description = hashMap.get("description").toString();
                        sinaAuth.province = hashMap.get("province").toString();
                        sinaAuth.city = hashMap.get("city").toString();
                        sinaAuth.location = hashMap.get("location").toString();
                        Log.d("sinalogin",new Gson().toJson(sinaAuth));
                        handler.sendEmptyMessage(SINAOK);
                    }else{
                        handler.sendEmptyMessage(ERROR);
                    }
                }catch (Exception e){
                    Log.e("onComplete",e.getMessage());
                    handler.sendEmptyMessage(ERROR);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                handler.sendEmptyMessage(CANCEL);
            }
        });
        // SSOSetting gets false here and for QQ but true for WeChat; the stored account is cleared
        // before showUser is called.
        sina.SSOSetting(false);
        sina.removeAccount(true);
        sina.showUser(null);
    }

    /**
     * opid is passed straight to showUser, whereas the Sina and QQ logins pass null.
     */
    public void wechatLogin(String opid){
        Platform wechat = ShareSDK.getPlatform(mContext,Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handler.sendEmptyMessage(ERROR);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                try{
                    // All eight keys, unionid through city, are required; a missing one throws
                    // into the catch and becomes ERROR, while the fields read before it stay
                    // overwritten in wechatAuth.
                    if(hashMap!=null&&hashMap.size()>0){
                        wechatAuth.unionid = hashMap.get("unionid").toString();
                        wechatAuth.openid = hashMap.get("openid").toString();
                        wechatAuth.headimgurl = hashMap.get("headimgurl").toString();
                        wechatAuth.nickname = hashMap.get("nickname").toString();
                        wechatAuth.sex = hashMap.get("sex").toString();
                        wechatAuth.country = hashMap.get("country").toString();
                        wechatAuth.province = hashMap.get("province").toString();
                        wechatAuth.city = hashMap.get("city").toString();
                        Log.d("wechatlogin",new Gson().toJson(wechatAuth));
                        handler.sendEmptyMessage(WECHATOK);
                    }else{
                        handler.sendEmptyMessage(ERROR);
                    }
                }catch (Exception e){
                    Log.e("wechatlogin",e.getMessage());
                    handler.sendEmptyMessage(ERROR);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                handler.sendEmptyMessage(CANCEL);
            }
        });
        wechat.SSOSetting(true);
        wechat.removeAccount(true);
        wechat.showUser(opid);
    }

    /**
     * qq login
     */
    public void QQLogin(){
        Platform qq = ShareSDK.getPlatform(mContext,QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handler.sendEmptyMessage(ERROR);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                try{
                    if(hashMap!=null&&hashMap.size()>0){
                        // The raw map is logged before any key is read, so it appears in the log
                        // even when a later key is missing.
                        Log.d("qqlogin",hashMap.toString());
                        // Only these five keys are read; a missing one throws into the catch and
                        // is reported as ERROR.
                        qqAuth.city = hashMap.get("city").toString();
                        qqAuth.figureurl_qq_2 = hashMap.get("figureurl_qq_2").toString();
                        qqAuth.gender = hashMap.get("gender").toString();
                        qqAuth.nickname = hashMap.get("nickname").toString();
                        qqAuth.province = hashMap.get("province").toString();
                        handler.sendEmptyMessage(QQOK);
                    }else
                        handler.sendEmptyMessage(ERROR);
                }catch (Exception e){
                    Log.d("qqlogin",e.getMessage());
                    handler.sendEmptyMessage(ERROR);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                handler.sendEmptyMessage(CANCEL);
            }
        });
        qq.SSOSetting(false);
        qq.removeAccount(true);
        qq.showUser(null);
    }

    /**
     * Each interface gets onSuccess only for its own platform, but onCancel and onError from any
     * login run by this instance.
     */
    public interface sinaLoginCallBack{
        public void onSuccess(SinaAuth auth);
        public void onCancel();
        public void onError();
    }

    public interface weChatLoginCallBack{
        public void onSuccess(WechatAuth auth);
        public void onCancel();
        public void onError();
    }

    public interface qqLoginCallBack{
        public void onSuccess(QQAuth auth);
        public void onCancel();
        public void onError();
    }


}
