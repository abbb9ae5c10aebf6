/*
 * Fills a LinearLayout with one card per Shoptpl, each showing name, scope, logo and banner, and
 * follows every card with a 4dp spacer. DrawList stores the list and rebuilds the container from
 * scratch. Tapping a card opens ShopWebView with that shop serialized as JSON. Image loading goes
 * through one shared BitmapUtils, with separate failure drawables for logo and banner.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Model.Shoptpl;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.widgets.CircleImageView;

import java.util.List;

public class SomegoodShopView {
	private Context mContext;
	private List<Shoptpl> shops;

	private BaseFunc baseFunc;
	private BitmapUtils bUtils;

	private int marginpx = 4;
	private BitmapDisplayConfig configlogo;
	private BitmapDisplayConfig configbanner;

	public SomegoodShopView(Context c) {
		mContext = c;
		bUtils = new BitmapUtils(mContext);
		bUtils.configDefaultLoadFailedImage(R.drawable.default_user_portrait);
		baseFunc = new BaseFunc(mContext);
		configlogo = new BitmapDisplayConfig();
		configbanner = new BitmapDisplayConfig();
		configlogo.setLoadFailedDrawable(mContext.getResources().getDrawable(
				R.drawable.default_user_portrait));
		configbanner.setLoadFailedDrawable(mContext.getResources().getDrawable(
				R.drawable.default_banner));

		// Replaces the initial value with 4dp converted to pixels for this screen's density.
		marginpx = BaseLib.dp2px(mContext, 4);
	}

	/*
	 * 外部赋值
	 */
	public void DrawList(List<Shoptpl> lst, LinearLayout LineHold) {
		shops = lst;
		initView(LineHold);
	}

	private void initView(LinearLayout LineHold) {
		// Old cards are cleared first, so calling DrawList again replaces the cards rather than
		// appending to them.
		LineHold.removeAllViews();

		for (int j = 0; j < shops.size(); j++) {
			final Shoptpl tpl = shops.get(j);
			View vitem = View.inflate(mContext, R.layout.seedshopitem, null);

			TextView tv_shopname = (TextView) vitem
					.findViewById(R.id.tv_shopname);
			TextView tv_shopscope = (TextView) vitem
					.findViewById(R.id.tv_shopscope);
			CircleImageView profile_image = (CircleImageView) vitem
					.findViewById(R.id.profile_image);
			FrameLayout LGrp = (FrameLayout) vitem.findViewById(R.id.LGrp);
			ImageView iv_honor_star = (ImageView) vitem
					.findViewById(R.id.iv_honor_star);
			ImageView iv_honor_vip = (ImageView) vitem
					.findViewById(R.id.iv_honor_vip);
			ImageView iv_banner = (ImageView) vitem.findViewById(R.id.iv_banner);

			String shop_logo = tpl.shop_logo;
			String shop_banner = tpl.shop_banner;
			tv_shopname.setText(tpl.shop_name);
			tv_shopscope.setText(tpl.shop_scope);

			// A logo that is not a full web URL is treated as a file name under the store upload
			// folder; for example, logo.png becomes the upload path followed by logo.png.
			if (shop_logo != null
					&& Patterns.WEB_URL.matcher(shop_logo).matches()) {
				bUtils.display(profile_image, shop_logo, configlogo);
			} else {
				shop_logo = "http://www.store.example/data/upload/shop/store/"
						+ shop_logo;
				bUtils.display(profile_image, shop_logo, configlogo);
			}

			// Unlike the logo, a banner without a valid URL is not fetched at all; the default
			// banner is set as the background instead.
			if (shop_banner != null
					&& Patterns.WEB_URL.matcher(shop_banner).matches()) {
				bUtils.display(iv_banner, shop_banner, configbanner);
			} else {
				iv_banner.setBackgroundResource(R.drawable.default_banner);
			}

			LGrp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The Gson JSON of tpl is the form that ShopWebView.init parses back into a
					// Shoptpl.
					BaseLib.GOTOActivity(mContext, ShopWebView.class,new Gson().toJson(tpl));
				}
			});

			iv_honor_star.setVisibility(View.INVISIBLE);
			iv_honor_vip.setVisibility(View.INVISIBLE);

			// Each card is five sixths of the value GetScreenResolution(0) returns, with a 640:360
			// ratio. For 1080 that gives a width of 900 and a height of 506, since integer
			// division drops the fraction.
			int lwidth =  baseFunc.GetScreenResolution(0) * 5 /6;
			int lheight = lwidth * 360 / 640;
			
			android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lwidth, lheight);
			vitem.setLayoutParams(params);
			LineHold.addView(vitem);
			
			View vmargin = new View(mContext);
			// The empty view sets only a minimum width, leaving a marginpx gap after each card,
			// including the last one.
			vmargin.setMinimumWidth(marginpx);
			LineHold.addView(vmargin);
		}
		

	}
}
