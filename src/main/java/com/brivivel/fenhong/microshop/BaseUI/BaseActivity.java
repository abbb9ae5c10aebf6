/*
 * Base activity that sets up the shared helpers on creation and, on every resume, reloads the
 * logged-in user from the local database. A missing user or token makes it show a dialog that
 * leads to the login screen, unless notExitFlag is set. It also caches the user's own shop id, or
 * requests it when none is stored. Subclasses get helpers for requesting an SMS code with a
 * 60-second button countdown, repeating an animation a set number of times, applying a font to a
 * view tree and handling expired-token errors.
 */
package com.brivivel.fenhong.microshop.BaseUI;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.framework.ShareSDK;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.ShareUtils;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.LoginActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.nineoldandroids.animation.Animator;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.CountDownUtil;
import com.brilelia.toolkits.webservice.BaseBO;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BaseActivity extends Activity
{
    public FHApp fhapp;
    /**
     * Replaced on every onResume with the first User row in the database, so it may differ from
     * the value set during onCreate.
     */
    public User user = null;
    public DbUtils db;
    public Context mContext;
    /**
     * True when there is no user, no member name, or the name equals the mobile number; this class
     * only ever sets it to true.
     */
    public Boolean uname_notExisit = false;
    public ShareUtils shareUtils;
    public BitmapUtils bUtils;
    public BaseFunc baseFunc;
    public BaseBO baseBO;
    /**
     * Subclasses set this to true before onResume to stay open without a token instead of being
     * sent to login.
     */
    public Boolean notExitFlag = false;
    /**
     * Empty string while the shop is unknown; filled from the stored OwnShopList row on a later
     * resume.
     */
    public String ownshopid;
    public final static int COLOR_GREEN = Color.rgb(49, 203, 67);
    public final static int COLOR_RED = Color.rgb(255, 71, 119);
    public final static int COLOR_666 = Color.rgb(102, 102, 102);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init();
    }

    //调用环境初始化
    public void init()
    {
        mContext = this;
        baseFunc = new BaseFunc(mContext);
        baseBO = new BaseBO(mContext);
        bUtils = new BitmapUtils(mContext);
        bUtils.configDefaultLoadingImage(R.drawable.default_banner);
        fhapp = (FHApp) getApplication();
        db = fhapp.getdb();
        user = fhapp.getuser();
        shareUtils = new ShareUtils(mContext, fhapp);
        // Started on creation and stopped in finish, so the two calls bracket the activity's life.
        ShareSDK.initSDK(mContext);
        initdata();
    }

    private void initdata()
    {
        //判断用户名是否存在
        if (user == null || user.member_name == null || TextUtils.equals(user.member_mobile, user.member_name))
        {
            uname_notExisit = true;
        }
        fhapp.initXG(mContext);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        try
        {
            // Any database error leaves user null, which then counts as logged out below.
            user = db.findFirst(User.class);
            // Keeps the application's copy of the user in step with the stored row.
            fhapp.setUser(user);
        } catch (Exception e)
        {
            user = null;
        }
        // With no user or no token the dialog is shown; notExitFlag is checked only here.
        if ((user == null || user.token == null) && !notExitFlag)
        {
            confirmLogin();
        }
        //判断用户名是否存在
        if (user == null || user.member_name == null || TextUtils.equals(user.member_mobile, user.member_name))
        {
            uname_notExisit = true;
        }
        //获取我的店铺
        try
        {
            // Only the first stored shop is used.
            OwnShopList o= db.findFirst(OwnShopList.class);
            if(o != null){
                ownshopid=o.shop_id;
            }else{
                // The fetch result is not read here; ownshopid stays empty until a resume finds a
                // stored row.
                fhapp.getmyOwnShop(mContext);
                ownshopid="";
            }
        }catch (Exception e){
            ownshopid="";
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the Umeng call in onResume so each visible stretch is reported as started
        // and stopped.
        XGPushManager.onActivityStoped(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish()
    {
        super.finish();
        ShareSDK.stopSDK(mContext);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent rather than the one that first
        // launched the activity.
        setIntent(intent);
    }

    //获取验证码
    public void getCode(String phone, final TextView btnauth)
    {
        // Returns with a toast, before the countdown and the request, when the number is empty or
        // not a valid mobile number.
        if (phone == null || phone.length() == 0 || !BaseLib.isMobileNO(phone))
        {
            baseFunc.ShowMsgST("手机号格式不正确");
            return;
        }
        //倒计时
        CountDownUtil mCountDownUtil = new CountDownUtil(60);
        mCountDownUtil.setCDCallBack(new CountDownUtil.CDCallBack()
        {
            @Override
            public void onTask(int t)
            {
                String second = String.valueOf(t);
                btnauth.setText(second + "秒");
            }

            @Override
            public void onStop()
            {
                btnauth.setEnabled(true);
                btnauth.setText("获取验证码");
            }

            @Override
            public void onStart()
            {
                btnauth.setEnabled(false);
            }

        }).start();
        //请求服务器下发验证码
        baseBO.getcode(phone, user == null ? null : user.member_id, null).setCallBack(new WebServiceUtil.WebServiceCallBack()
        {

            @Override
            public void onSuccess(String result)
            {
                try
                {
                    JSONObject js = new JSONObject(result);
                    // getString throws if "result" or "error" is absent, which ends in the generic
                    // failure toast.
                    String code = js.getString("result");
                    String err = js.getString("error");
                    // Only "1" counts as sent; any other value shows the server's own error text.
                    if (code.equals("1")){
                        baseFunc.ShowMsgLT("验证码已发出,请注意接收");
                    }else{
                        baseFunc.ShowMsgLT(err);
                    }
                }catch(Exception e){
                    baseFunc.ShowMsgLT("验证码获取失败");
                }
            }

            @Override
            public void onError(String error)
            {
                baseFunc.ShowMsgLT("验证码获取失败");
            }
        }).invokeByGET();

    }

    //重新登录
    private void confirmLogin()
    {
        //询问
        SweetAlertDialog sad = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText("安全信息已重置,为确保账号安全\n请重新登录")
                .setConfirmText("确定");
        sad.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                sweetAlertDialog.dismiss();
            }
        });
        // Runs on every dismissal, not only the confirm button, so closing the dialog in any way
        // opens login and finishes this activity.
        sad.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                baseFunc.GOTOActivity(LoginActivity.class);
                finish();
            }
        });
        sad.show();
    }

    //重复播放动画
    public void YOYORepeate(final Techniques technique, final View target, final long duration)
    {
        YoYo.with(technique).duration(duration).withListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animator)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                try
                {
                    // The view's tag holds the remaining repeat count. With a tag of 2 the
                    // animation plays three times: the ends see counts 2, 1 and 0, the tag drops
                    // to -1, and only the last end calls onYOYORepeateEnd. A null tag plays once
                    // with no callback, and a non-numeric tag throws into the empty catch.
                    Object tag = target.getTag();
                    if (tag != null)
                    {
                        int count = Integer.valueOf(tag.toString());
                        target.setTag(count - 1);
                        if (count > 0)
                        {
                            YOYORepeate(technique, target, duration);
                        }
                        if (count == 0)
                        {
                            onYOYORepeateEnd();
                        }
                    }
                } catch (Exception e)
                {
                }

            }

            @Override
            public void onAnimationCancel(Animator animator)
            {
            }
        }).playOn(target);
    }

    /**
     * Empty hook that subclasses override to act once the repeats run out.
     */
    public void onYOYORepeateEnd()
    {
    }

    public String getVid()
    {
        long tstamp = System.currentTimeMillis() / 1000;
        // Member id and current second, e.g. member 34 at second 1000 gives "34@1000"; a null user
        // throws.
        return user.member_id + "@" + Long.toString(tstamp);
    }

    //遍历控件 设置字体
    public void setFont(ViewGroup group, Typeface font)
    {
        int count = group.getChildCount();
        View v;
        for (int i = 0; i < count; i++)
        {
            v = group.getChildAt(i);
            // EditText and Button are both TextView subclasses, so the cast holds for every match.
            if (v instanceof TextView || v instanceof EditText || v instanceof Button)
            {
                ((TextView) v).setTypeface(font);
            } else if (v instanceof ViewGroup)
            {
                // Descends into nested layouts so every text view in the tree gets the font.
                setFont((ViewGroup) v, font);
            }
        }
    }

    //验证会话是否过期
    public Boolean chkToken(String err)
    {
        // Only these two server error codes count as an expired session; anything else returns
        // false untouched.
        if (TextUtils.equals("invalid_token", err) || TextUtils.equals("outdate_token", err))
        {
            baseFunc.ShowMsgST("密钥已失效,请重新登录");
            //将user token设置为空
            try{
                // Clearing the stored token makes the next resume find no token and ask for login;
                // if this throws, the error is swallowed but true is still returned.
                user.token=null;
                db.update(user);
                finish();
            }catch (Exception e){
            }
            return true;
        }
        return false;
    }

}
