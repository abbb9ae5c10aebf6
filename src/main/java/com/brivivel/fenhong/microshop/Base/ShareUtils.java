/*
 * Shares a shop, its QR code or a single goods item through the share kit, and reports each
 * completed share to the server. Each public share method takes a fresh visit id from getVid and
 * builds the link with it. It then puts text, title, image and link into a ShareEntity, shows the
 * kit, and on completion posts the share through BaseBO. A token error in that reply calls
 * TokenDateOff. The three methods differ in URL, text, image, entity type and report arguments,
 * and all of them reuse the user record fetched once in the constructor.
 */
package com.brivivel.fenhong.microshop.Base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.demo.ShareKit;
import cn.sharesdk.demo.View.SharePlatformView;

import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.Model.ShareGoods;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.Model.User;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.webservice.BaseBO;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.webservice.WebVar;

import org.json.JSONObject;

/**
 * 分享工具类
 */
public class ShareUtils {

    /**
     * Must be an Activity when TokenDateOff runs, since that method casts it to finish the screen;
     * it also backs the toasts and web calls.
     */
    private Context mContext;
    private FHApp fhapp;
    /**
     * Taken from the app once; its member_id and token feed every link and report, and
     * TokenDateOff clears its token.
     */
    private User user;
    private BaseFunc baseFunc;
    private BaseBO baseBO;

    public ShareUtils(Context mContext, FHApp app) {
        this.mContext = mContext;
        this.fhapp = app;
        this.user = fhapp.getuser();
        this.baseFunc = new BaseFunc(mContext);
        this.baseBO = new BaseBO(mContext);
    }

    /**
     * Joins the member id and the current time in seconds with "@", e.g. member 42 at 1500 seconds
     * gives "42@1500". Each share method calls it once and passes the same value to both the link
     * and the report, so the two carry matching ids.
     */
    public String getVid(){
        long tstamp = System.currentTimeMillis() / 1000;
        return user.member_id + "@" + Long.toString(tstamp);
    }


    public void shareMyShop(Shopinfo shopinfo, String shoptype, String sharecontent) {
        if (shopinfo != null) {
            String vid = getVid();
            String shop_url = WebVar.getShopUrl(shopinfo.shop_id, user.member_id, vid, shoptype);
            // Built as the name line, then the scope or slogan, then a fixed tagline, e.g. name
            // "A" and scope "tea" give "分红微店--A\ntea" followed by the tagline.
            String sharetxt = "分红微店--" + shopinfo.shop_name + "\n";
            // Only a null scope is replaced with the fixed slogan, here and in the QR and goods
            // variants.
            if (shopinfo.shop_scope == null) {
                sharetxt += "你赚钱的方式很特别！";
            } else {
                sharetxt += shopinfo.shop_scope;
            }
            sharetxt += "｛0门槛,0成本创业,就来分红微店｝";
            // Any non-null sharecontent, even an empty string, replaces the whole built text.
            if (sharecontent != null) {
                sharetxt = sharecontent;
            }
            String title = "分红微店";
            String shop_logo = shopinfo.shop_logo;
            // The shop share always uses this fixed picture as its image, whatever the shop, and a
            // fixed app-name title.
            String slogo = "http://img.example/upload/201501/20/weidian.png";
            final ShareEntity entity = new ShareEntity();
            entity.text = sharetxt;
            entity.title = title;
            entity.titleUrl = shop_url;
            entity.imageUrl = slogo;
            entity.siteUrl = shop_url;
            // Entity type 1 marks a shop share and carries the shop id; the goods share uses 0
            // with the goods id.
            entity.shareType = 1;
            entity.id = shopinfo.shop_id;

            // The callbacks are registered before show so the kit can hand the chosen platform
            // index back to them.
            final ShareKit kit = new ShareKit(mContext, entity);
            kit.SetShareCallBack(new ShareKit.ShareCallBack() {
                @Override
                public void OnShareError(int index) {
                    baseFunc.ShowMsgLT("分享出错");
                }

                @Override
                public void OnShareComplete(int index) {
                    // Reports the share with kind "2", the platform type mapped from the kit
                    // index, the shop id as both target and shop, the member id and token, the
                    // shared text and the same vid. The request runs without a progress dialog.
                    baseBO.share("2", SharePlatformView.getShareType(index), shopinfo.shop_id, user.member_id,
                            user.token, entity.text, vid, shopinfo.shop_id, shoptype).setShowDlg(false)
                            .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        // The reply must have both "result" and "error"; a missing
                                        // key or a non-JSON body reaches the catch and shows the
                                        // generic callback error. "error" equal to "0" is success,
                                        // the two token errors log the user out through
                                        // TokenDateOff, and any other value is shown as the
                                        // message.
                                        JSONObject json = new JSONObject(result);
                                        String res = json.getString("result");
                                        String err = json.getString("error");
                                        Log.d("result", res);
                                        if (TextUtils.equals("0", err)) {
                                            baseFunc.ShowMsgLT("完成分享");
                                        } else if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
                                            baseFunc.ShowMsgST("密钥已失效,请重新登录");
                                            TokenDateOff();
                                        } else {
                                            baseFunc.ShowMsgST(err);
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

                @Override
                public void OnShareCancel(int index) {
                    baseFunc.ShowMsgLT("取消分享");
                }

                @Override
                public void onPlatClick(int index) {
                }
            });
            kit.show();
        }
    }

    /**
     * Same flow as shareMyShop, but the text adds a scan prompt after the scope, the title
     * includes the shop name, and the image is the member's QR code from WebVar.getQrCode.
     */
    public void ShareShopQrCode(Shopinfo shopinfo, String shoptype, String sharecontent){
         if(shopinfo!=null){
             String vid = getVid();
             String shop_url = WebVar.getShopUrl(shopinfo.shop_id, user.member_id, vid, shoptype);
             String sharetxt = "分红微店--" + shopinfo.shop_name + "\n";
             // Scope and scan prompt share one line, e.g. scope "tea" gives "tea扫描二维码…\n" before
             // the tagline.
             sharetxt+=(shopinfo.shop_scope == null ? "你赚钱的方式很特别！" : shopinfo.shop_scope)+"扫描二维码可以查看我的微店哦O(∩_∩)O\n";
             sharetxt += "｛0门槛,0成本创业,就来分红微店｝";
             if (sharecontent != null) {
                 sharetxt = sharecontent;
             }
             String title = "分红微店-"+shopinfo.shop_name;
             ShareEntity entity = new ShareEntity();
             entity.text = sharetxt;
             entity.title = title;
             entity.titleUrl = shop_url;
             entity.imageUrl = WebVar.getQrCode(user.member_id);
             entity.siteUrl = shop_url;
             entity.shareType = 1;
             entity.id = shopinfo.shop_id;

             final ShareKit kit = new ShareKit(mContext, entity);
             kit.SetShareCallBack(new ShareKit.ShareCallBack() {
                 @Override
                 public void OnShareError(int index) {
                     baseFunc.ShowMsgLT("分享出错");
                 }

                 @Override
                 public void OnShareComplete(int index) {
                     // Report arguments match shareMyShop, so the server records this as a shop
                     // share.
                     baseBO.share("2", SharePlatformView.getShareType(index), shopinfo.shop_id, user.member_id,
                             user.token, entity.text, vid, shopinfo.shop_id, shoptype).setShowDlg(false)
                             .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                                 @Override
                                 public void onSuccess(String result) {
                                     try {
                                         JSONObject json = new JSONObject(result);
                                         String res = json.getString("result");
                                         String err = json.getString("error");
                                         Log.d("result", res);
                                         if (TextUtils.equals("0", err)) {
                                             baseFunc.ShowMsgLT("完成分享");
                                         } else if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
                                             baseFunc.ShowMsgST("密钥已失效,请重新登录");
                                             TokenDateOff();
                                         } else {
                                             baseFunc.ShowMsgST(err);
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

                 @Override
                 public void OnShareCancel(int index) {
                     baseFunc.ShowMsgLT("取消分享");
                 }

                 @Override
                 public void onPlatClick(int index) {
                 }
             });
             kit.show();

         }
    }

    /**
     * Shares one goods item of the given shop; sharegoods is read for its id, price, name and
     * image right after the shop check, so it must be non-null.
     */
    public void ShareGoods(Shopinfo shopinfo, String shoptype, String sharecontent, ShareGoods sharegoods) {
        if (shopinfo != null) {
            String vid = getVid();
            String wapUrl = WebVar.getShareGoodsUrl(sharegoods.goods_id, user.member_id, vid, shopinfo.shop_id, shoptype);
            String price = sharegoods.goods_price;
            // E.g. goods "Tea" at "9.9" in shop "A" with a null scope yields "分红微店--A\nTea
            // 仅需:9.9元哦\n你赚钱的方式很特别！"; no tagline is appended here.
            String sharetxt = sharegoods.goods_name + "  仅需:" + price + "元哦";
            sharetxt = "分红微店--" + shopinfo.shop_name + "\n" + sharetxt;
            sharetxt += "\n" + (shopinfo.shop_scope == null ? "你赚钱的方式很特别！" : shopinfo.shop_scope);
            if (sharecontent != null) {
                sharetxt = sharecontent;
            }
            String title = "分红微店";
            ShareEntity entity = new ShareEntity();
            entity.text = sharetxt;
            entity.titleUrl = wapUrl;
            entity.title = title;
            // Appends "!big" to the stored image URL, e.g. ".../a.jpg" becomes ".../a.jpg!big".
            entity.imageUrl = sharegoods.goods_image + "!big";
            entity.siteUrl = wapUrl;
            entity.shareType = 0;
            entity.id = sharegoods.goods_id;

            final ShareKit kit = new ShareKit(mContext, entity);
            kit.SetShareCallBack(new ShareKit.ShareCallBack() {
                @Override
                public void OnShareError(int index) {
                   baseFunc.ShowMsgLT("分享出错");
                }

                @Override
                public void OnShareComplete(int index) {
                    // Goods reports use kind "1", the goods id as target, and a fixed "0" in place
                    // of shoptype.
                    baseBO.share("1", SharePlatformView.getShareType(index), sharegoods.goods_id, user.member_id,
                            user.token, entity.text, vid, shopinfo.shop_id, "0").setShowDlg(false)
                            .setCallBack(new WebServiceUtil.WebServiceCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        String res = json.getString("result");
                                        String err = json.getString("error");
                                        Log.d("result", res);
                                        if (TextUtils.equals("0", err)) {
                                            // On success the toast is skipped for platform index
                                            // 3; errors are still shown for every index.
                                            if (index != 3) {
                                                baseFunc.ShowMsgLT("完成分享");
                                            }
                                        } else if ("invalid_token".equals(err) || "outdate_token".equals(err)) {
                                            baseFunc.ShowMsgST("密钥已失效,请重新登录");
                                            TokenDateOff();
                                        } else {
                                            baseFunc.ShowMsgST(err);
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

                @Override
                public void OnShareCancel(int index) {
                    baseFunc.ShowMsgLT("取消分享");
                }

                @Override
                public void onPlatClick(int index) {
                }
            });
            kit.show();
        }
    }

    /**
     * Logs the user out locally by clearing the in-memory token, saving that through the app
     * database, then finishing the hosting Activity. Exceptions are swallowed, so if the update
     * fails the screen stays open while the in-memory token is already null. If mContext is not an
     * Activity, the record is updated but nothing is closed.
     */
    public void TokenDateOff(){
        try{
            user.token=null;
            fhapp.getdb().update(user);
            ((Activity) mContext).finish();
        }catch (Exception ex){}
    }

}
