/*
 * Holds the fixed site URLs and builds share, QR and image URLs by string concatenation. Arguments
 * are inserted as given with no encoding, so a caller passing text with "&", "?" or spaces changes
 * the resulting query.
 */
package com.brilelia.toolkits.webservice;

import android.content.Context;

import com.brilelia.libs.PreferenceUtils;

public class WebVar {
	public final static String APPDOWNLOADURL = "http://www.shop.example/shop/index.php?act=app_verson&op=index&platfrom=1";
	public final static String APPUPDATEURL = "http://www.shop.example/android/kaidian.html";
	public final static String PUBLISHURL = "www";
	public final static String DEFAULT_AVATAR = "http://www.shop.example/data/upload/shop/common/default_user_portrait.gif";
	public final static String APPICON = "http://www.shop.example/upload/201501/20/weidian.png";

	public final static String USERPOLICY = "http://www.shop.example/shop/index.php?act=index_news_wap&id=139&f=android";
	public final static String MERCHANTPOLICY = "http://www.shop.example/shop/index.php?act=index_news_wap&id=178&f=android";
	public final static String HELPURL = "http://www.shop.example/shop/index.php?act=index_news_wap&id=161&f=android";
	public final static String GUIDESPURL = "http://www.shop.example/shop/index.php?act=index_news_wap&id=140&f=android";
	public final static String MERCHANTGUIDEURL = "http://www.shop.example/wap/store_joinin/introduce.html";

	public final static String BASEURL = "http://www.shop.example/microshop/index.php";
	public final static String GUESSURL = "http://www.shop.example/shop/index.php?act=guess_wap";
	/**
	 * Already ends in a query string, which is why WebServiceUtil appends its parameters with "&".
	 */
	public final static String BASE_WEBSERVICE_URL = "http://www.shop.example/microshop/index.php?act=api";
	public final static String BASESTOREURL = "http://www.shop.example/data/upload/shop/store/";
	public final static String BASEBRANDURL = "http://www.shop.example/data/upload/shop/brand/";

	public static String getShareGoodsUrl(String goodsid, String userid,
			String vid, String shopid, String shop_type) {
		// Each argument goes into its own query parameter, so null becomes the text "null".
		return "http://www.shop.example/shop/index.php?act=deduct&op=index&goods_id="
				+ goodsid
				+ "&deductid="
				+ userid
				+ "&vid="
				+ vid
				+ "&shop_id=" + shopid + "&shop_type=" + shop_type;
	}

	public static String getQrCode(String mid) {
		// The member id appears twice. For example, mid "42" gives a path ending
		// "/member/42/qr_42.png".
		return "http://img.shop.example/member/" + mid + "/qr_" + mid
				+ ".png";
	}

	public static String getShareActivityUrl(String userid, String url) {
		// The return URL is appended raw, so any "&" inside it starts new parameters on the outer
		// URL.
		return "http://www.shop.example/shop/index.php?act=deduct&op=pop&deductid="
				+ userid + "&rurl=" + url;
	}

	public static String getShopUrl(String shopid, String userid, String vid,
			String shop_type) {
		return "http://www.shop.example/shop/index.php?act=deduct&op=index&shop_id="
				+ shopid
				+ "&deductid="
				+ userid
				+ "&vid="
				+ vid
				+ "&shop_type="
				+ shop_type;
	}

	public static String getImgeUrl(Context context, String imgurl) {
		// Reads the "picmode" preference, treating a missing value as false.
		Boolean picmode = PreferenceUtils.getPrefBoolean(context, "picmode",
				false);
		// A size suffix is appended with "!". For "a.jpg", picmode true gives "a.jpg!small120" and
		// false gives "a.jpg!medium".
		return imgurl + (picmode ? "!small120" : "!medium");
	}
}
