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

/**
 * Wraps ShareSDK login for Sina Weibo, WeChat and QQ. Results go through a Handler, so callbacks
 * run on the thread that built this object, which needs a Looper.
 */
public class ThirdLoginUtil{
    private Context mContext;

    /**
     * Message codes for the handler. ERROR and CANCEL are shared by all three platforms.
     */
    public static final int SINAOK = 0x01;
    public static final int WECHATOK = 0x02;
    public static final int ERROR = 0x03;
    public static final int CANCEL = 0x04;
    public static final int QQOK = 0x05;

    /**
     * Each auth object is created once and refilled by every login, so callbacks always receive
     * the same instance.
     */
    private SinaAuth sa;
    private WechatAuth wa;
    private QQAuth qa;

    private sinaLoginCallBack sinaCB = null;
    private weChatLoginCallBack wechatCB = null;
    private qqLoginCallBack qqBack = null;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SINAOK:
                    if(sinaCB!=null)
                        sinaCB.onSuccess(sa);

                    break;
                case WECHATOK:
                    if(wechatCB!=null)
                        wechatCB.onSuccess(wa);
                    break;
                // ERROR and CANCEL do not say which platform they came from, so every registered
                // callback is told. Register only the callback for the login in progress if the
                // others should stay quiet.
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
                        qqBack.onSuccess(qa);
                    break;
            }
        }
    };

    public ThirdLoginUtil(Context c){
        mContext = c;
        sa = new SinaAuth();
        wa = new WechatAuth();
        qa = new QQAuth();
    }

    /**
     * Each setter returns this so the setters can be chained.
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
                // failing key stay in sa.
                try{
                    if(hashMap!=null&&hashMap.size()>0){
                        sa.id = hashMap.get("id").toString();
                        sa.name = hashMap.get("name").toString();
                        sa.avatar_large = hashMap.get("avatar_large").toString();
                        sa.gender = hashMap.get("gender").toString();
                        sa.description = hashMap.get("description").toString();
                        sa.province = hashMap.get("province").toString();
                        sa.city = hashMap.get("city").toString();
                        sa.location = hashMap.get("location").toString();
                        // The JSON is only built for the debug log.
                        Log.d("sinalogin",new Gson().toJson(sa));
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
        // removeAccount drops any stored authorization so the user signs in again. showUser(null)
        // asks for the signed-in user's own profile, which arrives in onComplete.
        sina.SSOSetting(false);
        sina.removeAccount(true);
        sina.showUser(null);
    }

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
                    // As with Sina, every one of these eight keys must be present or the whole
                    // login reports ERROR.
                    if(hashMap!=null&&hashMap.size()>0){
                        wa.unionid = hashMap.get("unionid").toString();
                        wa.openid = hashMap.get("openid").toString();
                        wa.headimgurl = hashMap.get("headimgurl").toString();
                        wa.nickname = hashMap.get("nickname").toString();
                        wa.sex = hashMap.get("sex").toString();
                        wa.country = hashMap.get("country").toString();
                        wa.province = hashMap.get("province").toString();
                        wa.city = hashMap.get("city").toString();
                        Log.d("wechatlogin",new Gson().toJson(wa));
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
        // Unlike Sina and QQ, this passes true to SSOSetting.
        wechat.SSOSetting(true);
        wechat.removeAccount(true);
        // Passes opid to showUser instead of null as the other logins do.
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
                    // QQ reads only five keys and takes no id. The raw map is logged before
                    // parsing, so it shows even when a key is missing.
                    if(hashMap!=null&&hashMap.size()>0){
                        Log.d("qqlogin",hashMap.toString());
                        qa.city = hashMap.get("city").toString();
                        qa.figureurl_qq_2 = hashMap.get("figureurl_qq_2").toString();
                        qa.gender = hashMap.get("gender").toString();
                        qa.nickname = hashMap.get("nickname").toString();
                        qa.province = hashMap.get("province").toString();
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

    public interface sinaLoginCallBack{
        public void onSuccess(SinaAuth s);
        public void onCancel();
        public void onError();
    }

    public interface weChatLoginCallBack{
        public void onSuccess(WechatAuth a);
        public void onCancel();
        public void onError();
    }

    public interface qqLoginCallBack{
        public void onSuccess(QQAuth a);
        public void onCancel();
        public void onError();
    }


}
