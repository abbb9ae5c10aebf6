/*
 * Shows PushMessage entries in three row layouts chosen by the message's activity code. News and
 * promotions (1, 2) use msg_item_news with a full-width image, friend messages (10) use
 * msg_item_friend with a round portrait, and the rest use msg_item_normal. The application's
 * shared DbUtils is queried on every bind: once to swap a friend message's img for the friend's
 * shop logo, and once to set the unread red dot from the Friends table. setList replaces the list,
 * addList grows it and RemoveItem shrinks it.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.Friends;
import com.brivivel.fenhong.microshop.Model.PushMessage;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.brilelia.libs.BaseFunc;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.libs.TimeUtil;
import com.brilelia.toolkits.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {

	private List<PushMessage> list = new ArrayList<PushMessage>();
	public Boolean picmode = false;
	private Context mContext;
	private BitmapUtils bUtils;
	private DbUtils db;
	public BaseFunc baseFunc;

	/**
	 * The context must be an Activity whose application is FHApp, since the constructor casts both
	 * to reach the database.
	 */
	public MsgAdapter(Context context) {
		mContext = context;
		bUtils = new BitmapUtils(mContext);
		FHApp fhapp = (FHApp) (((Activity) mContext).getApplication());
		db = fhapp.getdb();
		baseFunc = new BaseFunc(mContext);
		picmode = PreferenceUtils.getPrefBoolean(mContext, "picmode", false);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void setList(List<PushMessage> lst) {
		list = lst;
	}

	public void addList(List<PushMessage> lst) {
		list.addAll(lst);
	}

	@Override
	public PushMessage getItem(int position) {
		return list.get(position);
	}

	/**
	 * Removes by index, so every later entry moves up one position.
	 */
	public void RemoveItem(int position) {
		list.remove(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 返回  当前条目的类型
	// 代表当前条目的  类型
	@Override
	public int getItemViewType(int position) {
		int act = list.get(position).activity;
		int type = 0;
		if (act == 1 || act == 2) {// 资讯与活动是一样的布局
			type = 1;
		} else if (act == 10) {// coo消息
			type = 2;
		}
		return type;// 获取普通的布局
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the three values getItemViewType returns (0, 1, 2). The list view recycles a
		// row only into rows of the same type, and getView relies on that to reuse a view with the
		// right layout.
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// A view is inflated only when none is recycled; a recycled one is already of this
			// type because getViewTypeCount and getItemViewType agree.
			if (getItemViewType(position) == 0) {
				convertView = View.inflate(mContext, R.layout.msg_item_normal,
						null);
				holder = new ViewHolder(convertView, 0);
			} else if (getItemViewType(position) == 2) {
				convertView = View
						.inflate(mContext, R.layout.msg_item_friend, null);
				holder = new ViewHolder(convertView, 2);
			} else {
				convertView = View.inflate(mContext, R.layout.msg_item_news,
						null);
				holder = new ViewHolder(convertView, 1);
			}
		}
		holder = (ViewHolder) convertView.getTag();

		String msgtitle = "";
		String img_url = list.get(position).img;
		switch (list.get(position).activity) {
		case 1:
			msgtitle = "新闻消息";
			break;
		case 2:
			msgtitle = "活动推广";
			break;
		case 9:
			msgtitle = "系统消息";
			break;
		case 10:
			// For friend messages the url field carries the title and img carries a member_id,
			// which is looked up in Friends so the friend's shop logo becomes the picture. If the
			// lookup or reading the logo throws, img is kept as the picture address.
			msgtitle = list.get(position).url;
			try {
				Friends fr = db.findFirst(Selector.from(Friends.class).where(
						"member_id", "=", img_url));
				img_url = fr.getShop_logo();// 验证是不是好友关系

			} catch (Exception e) {
				img_url = list.get(position).img;
			}
			break;

		default:
			break;
		}

		holder.tv_msgtitle.setText(msgtitle);
		holder.tv_msgdate.setText(TimeUtil.getStrTime(list.get(position).msg_time));
		String content = list.get(position).msg_content;

		CharSequence spancontent = BaseVar.convertNormalStringToSpannableString(
				mContext, content, false);

		holder.tv_msgcontent.setText(spancontent);

		// News rows get a full-width image whose height keeps a 640:359 ratio with integer
		// division: a width of 1080 gives 1080*359/640 = 605. Other rows get an 80dp square
		// converted to pixels by BaseLib.dp2px. Params are set on each bind because recycled rows
		// keep the old size.
		if (getItemViewType(position) == 1) {
			int lwidth = baseFunc.GetScreenResolution(0);
			int lheight = (lwidth * 359) / 640;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					baseFunc.GetScreenResolution(0), lheight);
			holder.iv_msgimg.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					BaseLib.dp2px(mContext, 80), BaseLib.dp2px(mContext, 80));
			holder.iv_msgimg.setLayoutParams(params);
		}

		// Only type 2 holders have profile_image set; in the other types it stays null. A type-2
		// row without a valid image address, null included, falls back to a fixed default portrait.
		if (getItemViewType(position) == 2) {
			if (img_url == null || !Patterns.WEB_URL.matcher(img_url).matches()) {
				bUtils.display(
						holder.profile_image,
						"http://www.shop.example/data/upload/shop/common/default_user_portrait.gif");
			} else {
				bUtils.display(holder.profile_image, img_url);
			}
		} else {
			// Non-friend rows hide the picture with GONE when the address is null or invalid, and
			// show it again otherwise so a recycled hidden view reappears.
			if (img_url == null || !Patterns.WEB_URL.matcher(img_url).matches()) {
				holder.iv_msgimg.setVisibility(View.GONE);
			} else {
				holder.iv_msgimg.setVisibility(View.VISIBLE);
				bUtils.display(holder.iv_msgimg, img_url);
			}
		}

		// The red dot depends on the Friends row whose member_id equals msg_title. A missing row
		// hides it; a lookup error leaves the dot's visibility unchanged.
		try {
			Friends f = db.findFirst(Selector.from(Friends.class).where(
					"member_id", "=", list.get(position).msg_title));
			if (f != null && f.getHasNew()) {
				holder.iv_reddot.setVisibility(View.VISIBLE);
			} else {
				holder.iv_reddot.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_msgimg, iv_reddot;
		TextView tv_msgtitle, tv_msgcontent, tv_msgdate;
		CircleImageView profile_image;

		public ViewHolder(View v, int type) {
			iv_msgimg = (ImageView) v.findViewById(R.id.iv_msgimg);
			iv_reddot = (ImageView) v.findViewById(R.id.iv_reddot);
			tv_msgtitle = (TextView) v.findViewById(R.id.tv_msgtitle);
			tv_msgcontent = (TextView) v.findViewById(R.id.tv_msgcontent);
			tv_msgdate = (TextView) v.findViewById(R.id.tv_msgdate);
			if (type == 2) {
				profile_image = (CircleImageView) v
						.findViewById(R.id.profile_image);
			}
			v.setTag(this);
		}
	}
}
