/*
 * Holds app-wide constants such as request codes, preference keys, storage paths, paging size and
 * banner size, and builds static lookup tables. The tables cover sort tags, share-grid entries,
 * bank names with their icons, and emoticon tokens. Each getter builds a new collection on every
 * call, so a caller can change what it receives without affecting other callers. getBanks and
 * getBankIcons are parallel lists matched by position, and getIdByName depends on that.
 * convertNormalStringToSpannableString combines the emoticon map with a bracket pattern to replace
 * known "[...]" tokens in text with inline images.
 */
package com.brivivel.fenhong.microshop.Base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.brivivel.fenhong.microshop.Model.Tags;
import com.brivivel.fenhong.microshop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseVar {

	public static final int QRSCAN_QUEST = 17;
	public static final String LASTLOCATION = "lastlocation";
	public static final String CURRENTUSER = "current_user";
	public static final String CLIPBOARDKEY = "fhclip";
	public static final String HAVECHECKED = "havechecked";
	public static final String DBNAME = "microshop";
	public static final String MANAGESHOP = "1";
	public static final int DEFAULT_PAGE_COUNT = 20;
	public static final int DBVER = 20;
	/**
	 * 640 by 360 is a 16:9 ratio; keep the width and height in step if either changes.
	 */
	public static final int DEFAULTBANNER_W = 640;
	public static final int DEFAULTBANNER_H = 360;

	public static final int TAKE_CAMERA_QUEST = 16;
	/**
	 * Built from File.separator, so on Android it is "/fhapp/", with a slash at each end.
	 */
	public static final String APP_LOCAL_PATH = File.separator + "fhapp"
			+ File.separator;
	public static final String APPDOWNLOADPATH = "/sdcard/microshop/download/";
	public static final String APPSAVEPATH = "/sdcard/microshop/save/";
	/**
	 * Lies inside APPDOWNLOADPATH, so both constants must change together if the download folder
	 * moves.
	 */
	public static final String APPDOWNLOADEDPATH = "/sdcard/microshop/download/microshop.apk";

	public static final String PICMODE = "picmode";
	public static final String MSGNOTIFICATION = "msg_notification";
	public static final String WXPAYPARAM = "wxpay_params";

	public static final String GUIDE_MAIN = "guide_main";
	public static final String GUIDE_COPYSHOP = "guide_copyshop";
	public static final String GUIDE_SHOPCLS = "guide_shopcls";

	/**
	 * Matches the shortest run of non-whitespace characters between "[" and the next "]". "[a][b]"
	 * gives two matches, and a bracket that contains a space never matches.
	 */
	private static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

	/**
	 * Returns four sort options, all with flag false, so none starts selected; callers that index
	 * the list rely on this fixed order.
	 */
	public static List<Tags> getOrderTags() {
		List<Tags> list = new ArrayList<Tags>();
		Tags t = new Tags();
		t.tag_name = "默认排序";
		t.flag = false;
		list.add(t);
		t = new Tags();
		t.tag_name = "上架时间";
		t.flag = false;
		list.add(t);
		t = new Tags();
		t.tag_name = "商品价格";
		t.flag = false;
		list.add(t);
		t = new Tags();
		t.tag_name = "推荐";
		t.flag = false;
		list.add(t);
		return list;
	}

	/**
	 * Builds nine entries in a fixed order, each a map with a localized label under "txt" and a
	 * drawable id under "img".
	 */
	public static ArrayList<HashMap<String, Object>> getShareGrids(
			Context context) {
		ArrayList<HashMap<String, Object>> grids = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hash = new HashMap<String, Object>();
		hash.put("txt", BaseLib.getString(context, R.string.qzone));
		hash.put("img", R.drawable.skyblue_logo_qzone_checked);
		grids.add(hash);

		hash = new HashMap<String, Object>();
		hash.put("txt", BaseLib.getString(context, R.string.wechat));
		hash.put("img", R.drawable.skyblue_logo_wechat_checked);
		grids.add(hash);
		hash = new HashMap<String, Object>();
		hash.put("txt", BaseLib.getString(context, R.string.wechatmoments));
		hash.put("img", R.drawable.skyblue_logo_wechatmoments_checked);
		grids.add(hash);

		hash = new HashMap<String, Object>();
		hash.put("txt", BaseLib.getString(context, R.string.mulimg_plat));
		hash.put("img", R.drawable.skyblue_logo_wechat_mulimg_checked);
		grids.add(hash);

		hash = new HashMap<String, Object>();
		hash.put("txt", BaseLib.getString(context, R.string.sinaweibo));
		hash.put("img", R.drawable.skyblue_logo_sinaweibo_checked);
		grids.add(hash);
		hash = new HashMap<String, Object>();
		hash.put("txt", BaseLib.getString(context, R.string.tencentweibo));
		hash.put("img", R.drawable.skyblue_logo_tencentweibo_checked);
		grids.add(hash);

		hash = new HashMap<String, Object>();
		hash.put("txt", BaseLib.getString(context, R.string.renren));
		hash.put("img", R.drawable.skyblue_logo_renren_checked);
		grids.add(hash);

		hash = new HashMap<String, Object>();
		hash.put("txt", BaseLib.getString(context, R.string.plat_copylinks));
		hash.put("img", R.drawable.ic_plat_copylinks);
		grids.add(hash);

		hash = new HashMap<String, Object>();
		hash.put("txt", BaseLib.getString(context, R.string.other_plat));
		hash.put("img", R.drawable.other_platform);
		grids.add(hash);
		return grids;
	}

	/**
	 * Ten names, whose positions must line up one-to-one with getBankIcons.
	 */
	public static ArrayList<String> getBanks() {
		ArrayList<String> banks = new ArrayList<String>();
		banks.add("支付宝");
		banks.add("招商银行");
		banks.add("中国邮政储蓄");
		banks.add("民生银行");
		banks.add("农业银行");
		banks.add("交通银行");
		banks.add("建设银行");
		banks.add("工商银行");
		banks.add("中国银行");
		banks.add("华夏银行");
		return banks;
	}

	/**
	 * Looks up the position of the name in getBanks and returns the icon at that same position in
	 * getBankIcons. For example, the third name gives index 2 and so the third icon. An unknown or
	 * null name gives -1, and get(-1) throws, so the catch returns ic_not_found instead.
	 */
	public static Integer getIdByName(String name) {
		Integer res = 0;
		int index = getBanks().indexOf(name);
		try {
			res = getBankIcons().get(index);
		} catch (Exception e) {
			res = R.drawable.ic_not_found;
		}
		return res;
	}

	public static ArrayList<Integer> getBankIcons() {
		ArrayList<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.ic_zhifubao);
		icons.add(R.drawable.ic_zs);
		icons.add(R.drawable.ic_yz);
		icons.add(R.drawable.ic_ms);
		icons.add(R.drawable.ic_ny);
		icons.add(R.drawable.ic_jiaoh);
		icons.add(R.drawable.ic_jh);
		icons.add(R.drawable.ic_gs);
		icons.add(R.drawable.ic_chinabank);
		icons.add(R.drawable.ic_hx);
		return icons;
	}

	/**
	 * A LinkedHashMap keeps the 98 tokens in insertion order, f001 through f098, for callers that
	 * list them in sequence. Each key includes its square brackets, because the matcher below
	 * looks keys up using the full bracketed match.
	 */
	public static Map<String, Integer> GetFaceMap() {
		Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
		mFaceMap.put("[微笑]", R.drawable.f001);
		mFaceMap.put("[害羞]", R.drawable.f002);
		mFaceMap.put("[吐舌]", R.drawable.f003);
		mFaceMap.put("[捂嘴笑]", R.drawable.f004);
		mFaceMap.put("[献殷勤]", R.drawable.f005);
		mFaceMap.put("[哈哈大笑]", R.drawable.f006);
		mFaceMap.put("[很High]", R.drawable.f007);
		mFaceMap.put("[么么哒]", R.drawable.f008);
		mFaceMap.put("[乖]", R.drawable.f009);
		mFaceMap.put("[摊手]", R.drawable.f010);
		mFaceMap.put("[加油]", R.drawable.f011);
		mFaceMap.put("[耶]", R.drawable.f012);
		mFaceMap.put("[强]", R.drawable.f013);
		mFaceMap.put("[烈焰红唇]", R.drawable.f014);
		mFaceMap.put("[色]", R.drawable.f015);
		mFaceMap.put("[咬牙切齿]", R.drawable.f016);
		mFaceMap.put("[放大镜]", R.drawable.f017);
		mFaceMap.put("[号外]", R.drawable.f018);
		mFaceMap.put("[算盘]", R.drawable.f019);
		mFaceMap.put("[钱]", R.drawable.f020);
		mFaceMap.put("[灵机一动]", R.drawable.f021);
		mFaceMap.put("[鬼脸]", R.drawable.f022);
		mFaceMap.put("[天使]", R.drawable.f023);
		mFaceMap.put("[拜拜]", R.drawable.f024);
		mFaceMap.put("[口水]", R.drawable.f025);
		mFaceMap.put("[囧]", R.drawable.f026);
		mFaceMap.put("[猥琐]", R.drawable.f027);
		mFaceMap.put("[哦]", R.drawable.f028);
		mFaceMap.put("[思考]", R.drawable.f029);
		mFaceMap.put("[疑惑]", R.drawable.f030);
		mFaceMap.put("[疑问]", R.drawable.f031);
		mFaceMap.put("[困惑]", R.drawable.f032);
		mFaceMap.put("[发呆]", R.drawable.f033);
		mFaceMap.put("[讨厌]", R.drawable.f034);
		mFaceMap.put("[这样]", R.drawable.f035);
		mFaceMap.put("[不好意思]", R.drawable.f036);
		mFaceMap.put("[委屈]", R.drawable.f037);
		mFaceMap.put("[口罩]", R.drawable.f038);
		mFaceMap.put("[黑线]", R.drawable.f039);
		mFaceMap.put("[嘿嘿]", R.drawable.f040);
		mFaceMap.put("[额]", R.drawable.f041);
		mFaceMap.put("[汗1]", R.drawable.f042);
		mFaceMap.put("[汗2]", R.drawable.f043);
		mFaceMap.put("[凉风]", R.drawable.f044);
		mFaceMap.put("[ZZZ]", R.drawable.f045);
		mFaceMap.put("[晕]", R.drawable.f046);
		mFaceMap.put("[委屈1]", R.drawable.f047);
		mFaceMap.put("[委屈2]", R.drawable.f048);
		mFaceMap.put("[流泪]", R.drawable.f049);
		mFaceMap.put("[痛哭]", R.drawable.f050);
		mFaceMap.put("[大哭]", R.drawable.f051);
		mFaceMap.put("[投降]", R.drawable.f052);
		mFaceMap.put("[对不起]", R.drawable.f053);
		mFaceMap.put("[安慰]", R.drawable.f054);
		mFaceMap.put("[不高兴]", R.drawable.f055);
		mFaceMap.put("[生病]", R.drawable.f056);
		mFaceMap.put("[发烧]", R.drawable.f057);
		mFaceMap.put("[呕吐]", R.drawable.f058);
		mFaceMap.put("[感冒]", R.drawable.f059);
		mFaceMap.put("[啊]", R.drawable.f060);
		mFaceMap.put("[惊恐]", R.drawable.f061);
		mFaceMap.put("[闭嘴]", R.drawable.f062);
		mFaceMap.put("[掌掴]", R.drawable.f063);
		mFaceMap.put("[鄙视]", R.drawable.f064);
		mFaceMap.put("[呀]", R.drawable.f065);
		mFaceMap.put("[怒]", R.drawable.f066);
		mFaceMap.put("[财神]", R.drawable.f067);
		mFaceMap.put("[小兵]", R.drawable.f068);
		mFaceMap.put("[掌柜的]", R.drawable.f069);
		mFaceMap.put("[小二]", R.drawable.f070);
		mFaceMap.put("[酷]", R.drawable.f071);
		mFaceMap.put("[险恶]", R.drawable.f072);
		mFaceMap.put("[挑衅]", R.drawable.f073);
		mFaceMap.put("[反恐精英]", R.drawable.f074);
		mFaceMap.put("[恐怖份子]", R.drawable.f075);
		mFaceMap.put("[雷]", R.drawable.f076);
		mFaceMap.put("[诡异]", R.drawable.f077);
		mFaceMap.put("[女孩]", R.drawable.f078);
		mFaceMap.put("[男孩]", R.drawable.f079);
		mFaceMap.put("[招财猫]", R.drawable.f080);
		mFaceMap.put("[OK]", R.drawable.f081);
		mFaceMap.put("[鼓掌]", R.drawable.f082);
		mFaceMap.put("[合作愉快]", R.drawable.f083);
		mFaceMap.put("[唇]", R.drawable.f084);
		mFaceMap.put("[玫瑰]", R.drawable.f085);
		mFaceMap.put("[枯萎]", R.drawable.f086);
		mFaceMap.put("[心]", R.drawable.f087);
		mFaceMap.put("[心碎]", R.drawable.f088);
		mFaceMap.put("[财宝]", R.drawable.f089);
		mFaceMap.put("[包包]", R.drawable.f090);
		mFaceMap.put("[礼物]", R.drawable.f091);
		mFaceMap.put("[短信]", R.drawable.f092);
		mFaceMap.put("[电话]", R.drawable.f093);
		mFaceMap.put("[干杯]", R.drawable.f094);
		mFaceMap.put("[闹钟]", R.drawable.f095);
		mFaceMap.put("[漏斗]", R.drawable.f096);
		mFaceMap.put("[晚安]", R.drawable.f097);
		mFaceMap.put("[灰机]", R.drawable.f098);
		return mFaceMap;
	}

	/**
	 * message must not be null, since startsWith is called on it directly. Known tokens are
	 * replaced by image spans; everything else stays as plain text.
	 */
	public static CharSequence convertNormalStringToSpannableString(
			Context context, String message, boolean small) {

		String hackTxt;
		// Text that both starts with "[" and ends with "]" gets one trailing space. In that case
		// the returned text is one character longer than the input.
		if (message.startsWith("[") && message.endsWith("]")) {
			hackTxt = message + " ";
		} else {
			hackTxt = message;
		}

		SpannableString value = SpannableString.valueOf(hackTxt);

		Matcher matcher = EMOTION_URL.matcher(value);

		while (matcher.find()) {

			String key = matcher.group(0);

			int start = matcher.start();

			int end = matcher.end();

			// Only matches of at most 7 characters, brackets included, are looked up. Every key in
			// GetFaceMap fits this limit; the longest is "[很High]" at 7. Longer bracketed text is
			// skipped without a lookup.
			if (end - start < 8) {

				// GetFaceMap builds a new 98-entry map on every call, and this loop calls it twice
				// for each short match.
				if (GetFaceMap().containsKey(key)) {

					int face = GetFaceMap().get(key);
					Bitmap bitmap = BitmapFactory
							.decodeResource(context.getResources(), face);

					// If decoding returns null, no span is set and the token stays as plain text.
					if (bitmap != null) {
						// Scales to a fixed 30 by 30 pixels without keeping the aspect ratio. For
						// example, a 60 by 40 bitmap gets widthScale 0.5 and heightScale 0.75.
						if (small) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							int newHeight = 30;
							int newWidth = 30;
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0,
									rawWidth, rawHeigh, matrix, true);
						}

						ImageSpan imageSpan = new ImageSpan(context,
								bitmap, ImageSpan.ALIGN_BASELINE);
						// SPAN_INCLUSIVE_EXCLUSIVE makes the image cover text inserted at the
						// span's start but not text inserted at its end.
						value.setSpan(imageSpan, start, end,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}

				}

			}

		}
		// Returns a SpannableString even when nothing matched, so callers always get the same type
		// back.
		return value;
	}
}
