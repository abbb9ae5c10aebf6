/*
 * Builds the personal tab. The constructor inflates the layout, looks up its views, applies a
 * typeface and attaches listeners, while setMemberinfo must be called separately to fill in the
 * name, experience, avatar and cover banner. Those values come from FHApp's current user and the
 * first Shopinfo row in its database. Each row click opens a screen and logs an analytics event
 * tagged with the member name. The log-off row stops XG, clears the user's token and stored data,
 * exits the app and opens the login screen.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.widgets.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class TabPersonal {

	private Context mContext;
	private View view;
	/**
	 * These rows are public, so other code can reach them directly; only the ones passed to
	 * SetListener react to clicks.
	 */
	public LinearLayout LHold, LMember, LSecurity, LSetting, LAbout,
			LLogoff, LIncome, LShopinfo;
	private FHApp fhapp;

	private CircleImageView profile_image;
	private TextView tv_shopname, tv_exp, tv_income, tv_editshop, tv_security,
			tv_exit;

	private BitmapUtils bUtils;
	
	private BaseFunc baseFunc;
	
	public TabPersonal(Context c, FHApp app) {
		this.mContext = c;
		this.fhapp = app;
		
		bUtils=new BitmapUtils(mContext);
		baseFunc = new BaseFunc(mContext);
		// This is configured before any display call, so every failed image load, whether avatar
		// or banner, falls back to default_banner.
		bUtils.configDefaultLoadFailedImage(R.drawable.default_banner);
		view = View.inflate(mContext, R.layout.tabpersonal, null);
		findViewByID();
		initiconFont();
		// Views are looked up first, because both the typeface pass and the listener setup
		// dereference the fields it assigns.
		SetListener();
	}

	public View getView() {
		return view;
	}

	private void findViewByID() {
		LHold = (LinearLayout) view.findViewById(R.id.LHold);
		LMember = (LinearLayout) view.findViewById(R.id.LMember);
		LShopinfo = (LinearLayout) view.findViewById(R.id.LShopinfo);
		LSecurity = (LinearLayout) view.findViewById(R.id.LSecurity);
		LSetting = (LinearLayout) view.findViewById(R.id.LSetting);
		LAbout = (LinearLayout) view.findViewById(R.id.LAbout);
		LLogoff = (LinearLayout) view.findViewById(R.id.LLogoff);
		LIncome = (LinearLayout) view.findViewById(R.id.LIncome);

		profile_image = (CircleImageView) view.findViewById(R.id.profile_image);
		tv_shopname = (TextView) view.findViewById(R.id.tv_shopname);
		tv_exp = (TextView) view.findViewById(R.id.tv_exp);
		tv_income = (TextView) view.findViewById(R.id.tv_income);
		tv_editshop = (TextView) view.findViewById(R.id.tv_editshop);
		tv_security = (TextView) view.findViewById(R.id.tv_security);
		tv_exit = (TextView) view.findViewById(R.id.tv_exit);
	}

	private void initiconFont(){
		
		BaseLib.setTypeFace(tv_income, mContext);
		BaseLib.setTypeFace(tv_editshop, mContext);
		BaseLib.setTypeFace(tv_security, mContext);
		BaseLib.setTypeFace(tv_exit, mContext);
	}

	/**
	 * Every branch except log-off reads fhapp.getuser().member_name directly to tag its analytics
	 * event with the user.
	 */
	private View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.LMember: // 个人信息
				baseFunc.GOTOActivity(MemberinfoActivity.class);
				Map<String, String> map_ekv1 = new HashMap<String, String>();
				map_ekv1.put("user", fhapp.getuser().member_name);
				MobclickAgent.onEvent(mContext, "evt004-1",map_ekv1);
				break;

			case R.id.LShopinfo: // 商铺信息
				
				try {
					// The shop id comes from the first OwnShopList row in the local database; if
					// there is none, or the lookup throws, no screen opens, but the event below is
					// still logged.
					OwnShopList shoplist = fhapp.getdb().findFirst(OwnShopList.class);
					if (shoplist!=null) {
						BaseLib.GOTOActivity(mContext, ShopInfoActivity.class, shoplist.shop_id);
					}
				} catch (Exception e) {
				}
				Map<String, String> map_ekv2 = new HashMap<String, String>();
				map_ekv2.put("user", fhapp.getuser().member_name);
				MobclickAgent.onEvent(mContext, "evt004-2",map_ekv2);
				break;

			case R.id.LSecurity: // 账号安全
				baseFunc.GOTOActivity(SecurityActivity.class);
				Map<String, String> map_ekv3 = new HashMap<String, String>();
				map_ekv3.put("user", fhapp.getuser().member_name);
				MobclickAgent.onEvent(mContext, "evt004-3",map_ekv3);
				break;

			case R.id.LAbout: // 关于我们
				baseFunc.GOTOActivity(AboutActivity.class);
				Map<String, String> map_ekv6 = new HashMap<String, String>();
				map_ekv6.put("user", fhapp.getuser().member_name);
				MobclickAgent.onEvent(mContext, "evt004-6",map_ekv6);
				break;

			case R.id.LLogoff: // 退出
				if (fhapp.getuser() != null) {
					// The order is stop XG, drop the in-memory token, clear the stored user data,
					// exit the app, then open login; an exception at any step silently skips the
					// rest.
					try {
						fhapp.StopXG(mContext);
						fhapp.getuser().token = null;
						fhapp.ClearUserData(mContext);
						fhapp.AppExit();
						baseFunc.GOTOActivity(LoginActivity.class);
					} catch (Exception e) {
					}
				}
				Map<String, String> map_ekv5 = new HashMap<String, String>();
				// Only this branch checks for a null user before reading the name; with no user,
				// null goes into the map.
				map_ekv5.put("user", fhapp.getuser() != null ? fhapp.getuser().member_name : null);
				MobclickAgent.onEvent(mContext, "evt004-5",map_ekv5);
				break;

			case R.id.LIncome: // 我的收益
				BaseLib.GotoActivity(mContext, MyincomeActivity.class);
				Map<String, String> map_ekv4 = new HashMap<String, String>();
				map_ekv4.put("user", fhapp.getuser().member_name);
				MobclickAgent.onEvent(mContext, "evt004-4",map_ekv4);
				break;

			case R.id.LSetting: // 设置
				baseFunc.GOTOActivity(SettingActivity.class);
				Map<String, String> map_ekv7 = new HashMap<String, String>();
				map_ekv7.put("user", fhapp.getuser().member_name);
				MobclickAgent.onEvent(mContext, "evt004-7",map_ekv7);
				break;

			default:
				break;
			}

		}
	};

	private void SetListener() {
		LMember.setOnClickListener(l);
		LShopinfo.setOnClickListener(l);
		LSecurity.setOnClickListener(l);
		LSetting.setOnClickListener(l);
		LAbout.setOnClickListener(l);
		LLogoff.setOnClickListener(l);
		LIncome.setOnClickListener(l);
		LAbout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				baseFunc.GOTOActivity(HotNewsActivity.class);
				// Returning true consumes the long press, so it does not also count as a normal
				// click on About.
				return true;
			}
		});
	}

	public void setMemberinfo() {

		User u = fhapp.getuser();
		// With no current user the method returns before touching any view, leaving whatever the
		// layout or an earlier call displayed.
		if (u == null) {
			return;
		}
		tv_shopname.setText(u.member_name);
		tv_exp.setText("经验:" + u.member_exppoints);
		
		String imgurl = u.member_avatar;
		// The avatar is used only when it matches Patterns.WEB_URL; a null or non-URL value loads
		// the fixed default portrait instead.
		if (imgurl != null && Patterns.WEB_URL.matcher(imgurl).matches()) {
			bUtils.display(profile_image, imgurl);
		}else {
			bUtils.display(profile_image, "http://cdn.store.example/data/upload/shop/common/default_user_portrait.gif");
		}
		
		// 缩放个人封面大小
		int lwidth = baseFunc.GetScreenResolution(0);
		// The cover keeps a 640:360 aspect ratio at full screen width. For example, a width of
		// 1080 gives 1080 * 360 / 640 = 607, with integer division dropping the .5; multiplying
		// first keeps that precision.
		int lheight = lwidth * 360 / 640;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				lwidth, lheight);
		LMember.setLayoutParams(params);

		String banner = null;
		// If no Shopinfo row exists, info is null and reading shop_banner throws; the catch leaves
		// banner null, so the default background is used.
		try {
			Shopinfo info = fhapp.getdb().findFirst(
					Selector.from(Shopinfo.class));
			banner = info.shop_banner;
		} catch (Exception e) {
		}
		if (banner != null && Patterns.WEB_URL.matcher(banner).matches()) {
			// The banner is loaded into LMember itself, so it becomes the background of the member
			// row whose size was just set.
			bUtils.display(LMember, banner);
		} else {
			LMember.setBackgroundResource(R.drawable.default_banner);
		}
	}
}
