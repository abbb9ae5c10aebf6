/*
 * Builds the side menu view and turns taps on its rows into screen navigation and analytics
 * events. The constructor inflates the layout and wires every row to one shared listener. Each tap
 * is first forwarded to an optional external listener and then handled here. setViewContent fills
 * the header with the user's avatar, names and experience points, and setRedDot can show a
 * notification dot. The constructor casts the context to an Activity, so the caller must pass an
 * Activity.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.widgets.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LeftMenu {
	private ImageView iv_reddot;
	private CircleImageView profile_image;
	private TextView tv_shopname;
	private TextView tv_shopscope;
	private TextView tv_exp;
	public Context mContext;
	private View leftView;
	private BaseFunc baseFunc;
	private FHApp fhapp;
	/**
	 * Optional observer told of every row tap before this class navigates.
	 */
	private OnLeftItemClickListener itemClickListener = null;

	public LeftMenu(Context c) {
		mContext = c;
		leftView = View.inflate(mContext, R.layout.left_menu, null);
		baseFunc = new BaseFunc(mContext);
		// The loading placeholder is set here, before any image display call uses bUtils.
		bUtils = new BitmapUtils(mContext);
		bUtils.configDefaultLoadingImage(R.drawable.default_user_portrait);
		// Requires an Activity context; any other Context fails this cast.
		fhapp = (FHApp) ((Activity) mContext).getApplication();
		initClick();
	}

	/**
	 * Looks up the menu rows and header views. Only the header views are kept as fields; the rows
	 * just get the shared listener.
	 */
	public void initClick() {
		LinearLayout left_exit = (LinearLayout) leftView.findViewById(R.id.left_exit);
		LinearLayout left_set = (LinearLayout) leftView.findViewById(R.id.left_set);
		LinearLayout left_menu_income = (LinearLayout) leftView.findViewById(R.id.left_menu_income);
		LinearLayout left_menu_record = (LinearLayout) leftView.findViewById(R.id.left_menu_record);
		LinearLayout left_menu_myshop = (LinearLayout) leftView.findViewById(R.id.left_menu_myshop);
		LinearLayout LBindCard = (LinearLayout) leftView.findViewById(R.id.LBindCard);
		LinearLayout Laddgoods = (LinearLayout) leftView.findViewById(R.id.Laddgoods);
		LinearLayout LUpdate = (LinearLayout) leftView.findViewById(R.id.LUpdate);
		LinearLayout LViewShop = (LinearLayout) leftView.findViewById(R.id.LViewShop);
		LinearLayout LAddFriend = (LinearLayout) leftView.findViewById(R.id.LAddFriend);

		profile_image = (CircleImageView) leftView.findViewById(R.id.profile_image);
		tv_shopscope = (TextView) leftView.findViewById(R.id.tv_shopscope);
		tv_shopname = (TextView) leftView.findViewById(R.id.tv_shopname);
		tv_exp = (TextView) leftView.findViewById(R.id.tv_exp);
		iv_reddot = (ImageView) leftView.findViewById(R.id.iv_reddot);
		
		left_exit.setOnClickListener(listener);
		left_set.setOnClickListener(listener);
		left_menu_income.setOnClickListener(listener);
		left_menu_record.setOnClickListener(listener);
		left_menu_myshop.setOnClickListener(listener);
		LBindCard.setOnClickListener(listener);
		Laddgoods.setOnClickListener(listener);
		LUpdate.setOnClickListener(listener);
		LViewShop.setOnClickListener(listener);
		LAddFriend.setOnClickListener(listener);
	}

	/**
	 * Most branches open a screen and then log an event carrying the current user's member_name.
	 * The deposit record row logs nothing. Each event body reads fhapp.getuser(), so it needs a
	 * logged-in user object.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The external listener runs before the switch, so it sees every tap, including the
			// exit row.
			if (itemClickListener != null) {
				itemClickListener.OnLeftItemClick(view);
			}
			switch (view.getId()) {
			case R.id.LAddFriend:
				baseFunc.GOTOActivity(AddFriendActivity.class);
				{
					Map<String, String> map_ekv1 = new HashMap<String, String>();
					map_ekv1.put("user", fhapp.getuser().member_name);
					MobclickAgent.onEvent(mContext, "evt005-1", map_ekv1);
				}
				break;
			case R.id.LViewShop:
				baseFunc.GOTOActivity(MemberinfoActivity.class);
				{
					Map<String, String> map_ekv41 = new HashMap<String, String>();
					map_ekv41.put("user", fhapp.getuser().member_name);
					MobclickAgent.onEvent(mContext, "evt004-1", map_ekv41);
				}
				break;
			case R.id.LBindCard:
				baseFunc.GOTOActivity(MyBankCardsActivity.class);
				{
					Map<String, String> map_ekv2 = new HashMap<String, String>();
					map_ekv2.put("user", fhapp.getuser().member_name);
					MobclickAgent.onEvent(mContext, "evt005-2", map_ekv2);
				}
				break;
			case R.id.left_menu_income:
				baseFunc.GOTOActivity(DepositActivity.class);
				{
					Map<String, String> map_ekv3 = new HashMap<String, String>();
					map_ekv3.put("user", fhapp.getuser().member_name);
					MobclickAgent.onEvent(mContext, "evt005-3", map_ekv3);
				}
				break;
			case R.id.left_menu_record:
				BaseLib.GotoActivity(mContext, DepositRecordActivity.class);
				break;
			case R.id.left_menu_myshop:
				// Opens the shop screen only when the local database has at least one saved
				// own-shop row, passing that row's shop id. A database error is printed and
				// navigation is skipped.
				try {
					OwnShopList shoplist = fhapp.getdb().findFirst(OwnShopList.class);
					if (shoplist != null)
						BaseLib.GOTOActivity(mContext, ShopInfoActivity.class, shoplist.shop_id);
				} catch (DbException e) {
					e.printStackTrace();
				}
				{
					Map<String, String> map_ekv4 = new HashMap<String, String>();
					map_ekv4.put("user", fhapp.getuser().member_name);
					MobclickAgent.onEvent(mContext, "evt005-4", map_ekv4);
				}
				break;
			case R.id.Laddgoods:
				BaseLib.GotoActivity(mContext, MoneyWays.class);
				{
					Map<String, String> map_ekv5 = new HashMap<String, String>();
					map_ekv5.put("user", fhapp.getuser().member_name);
					MobclickAgent.onEvent(mContext, "evt005-5", map_ekv5);
				}
				break;
			case R.id.LUpdate:
				baseFunc.GOTOActivity(UpdateActivity.class);
				{
					Map<String, String> map_ekv6 = new HashMap<String, String>();
					map_ekv6.put("user", fhapp.getuser().member_name);
					MobclickAgent.onEvent(mContext, "evt005-6", map_ekv6);
				}
				break;
			case R.id.left_set:
				baseFunc.GOTOActivity(SettingActivity.class);
				{
					Map<String, String> map_ekv7 = new HashMap<String, String>();
					map_ekv7.put("user", fhapp.getuser().member_name);
					MobclickAgent.onEvent(mContext, "evt005-7", map_ekv7);
				}
				break;
			// The event is logged before finishing the activity and calling AppExit, while the app
			// and user are still available.
			case R.id.left_exit:
				{
					Map<String, String> map_ekv8 = new HashMap<String, String>();
					map_ekv8.put("user", fhapp.getuser().member_name);
					MobclickAgent.onEvent(mContext, "evt005-8", map_ekv8);
				}
				((Activity) mContext).finish();
				fhapp.AppExit();
				break;
			default:
				break;
			}
		}
	};

	private BitmapUtils bUtils;

	/**
	 * A null user is replaced by an empty User so the header still fills. Its null fields then
	 * give the default avatar and empty name texts.
	 */
	public void setViewContent(User info) {
		if (info == null)
			info = new User();

		// 头像
		String imgurl = info.member_avatar;
		// Only a string matching the web URL pattern is loaded as the avatar; null or malformed
		// values fall back to the default portrait address.
		if (imgurl != null && Patterns.WEB_URL.matcher(imgurl).matches()) {
			bUtils.display(profile_image, imgurl);
		} else {
			bUtils.display(profile_image, "http://www.store.example/data/upload/shop/common/default_user_portrait.gif");
		}

		tv_shopname.setText(info.member_name);
		tv_shopscope.setText(info.member_truename);
		// The label is followed by the raw exp points value, so a null value shows as "null".
		tv_exp.setText("经验:" + info.member_exppoints);
	}

	public View getView() {
		return leftView;
	}

	public interface OnLeftItemClickListener {
		public void OnLeftItemClick(View v);
	}

	public void SetOnLeftItemClickListener(OnLeftItemClickListener alistener) {
		this.itemClickListener = alistener;
	}

	/**
	 * Only value 7 changes anything, and it only shows the dot; no call here hides it again.
	 */
	public void setRedDot(int which) {
		switch (which) {
		case 7:
			iv_reddot.setVisibility(View.VISIBLE);
			break;
		}
	}
}
