/*
 * Lists friend search results as rows of friend_item with shop name, member name, shop scope and a
 * round avatar loaded through BitmapUtils. setList swaps in the caller's list, getList returns the
 * one held and addList appends to it in place, so pages of results accumulate in that same list.
 * The constructor also reads the picmode preference into a public field, defaulting to false.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.SearchFriend;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.toolkits.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {

	private List<SearchFriend> list = new ArrayList<SearchFriend>();
	public Boolean picmode = false;
	private Context mContext;
	public BitmapUtils bUtils;

	public SearchFriendAdapter(Context context) {
		mContext = context;

		bUtils = new BitmapUtils(mContext);

		picmode = PreferenceUtils.getPrefBoolean(mContext, "picmode", false);
	}

	public void setList(List<SearchFriend> lst) {
		list = lst;
	}

	public List<SearchFriend> getList() {
		return list;
	}

	public void addList(List<SearchFriend> lst) {
		// Mutates the list given to setList rather than a copy, so the caller sees the added
		// entries too.
		list.addAll(lst);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SearchFriend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.friend_item,
					null);
			holder = new ViewHolder(convertView);
		}

		holder = (ViewHolder) convertView.getTag();

		// The flag icon is hidden on every row, recycled ones included; INVISIBLE keeps its space
		// in the layout.
		holder.iv_flag.setVisibility(View.INVISIBLE);
		holder.tv_shopname.setText(list.get(position).shop_name);
		holder.tv_username.setText(list.get(position).member_name);
		holder.tv_scope.setText(list.get(position).shop_scope);
		
		String imgUrl = list.get(position).member_avatar;
		// The avatar address must be non-null and match Patterns.WEB_URL. Otherwise a fixed
		// default portrait address is loaded instead, so each bind requests some image rather than
		// leaving the previous member's picture in place.
		if(imgUrl != null && Patterns.WEB_URL.matcher(imgUrl).matches()) {
			bUtils.display(holder.profile_image, imgUrl);
		} else { // 给一个默认图片
			bUtils.display(holder.profile_image, "http://www.shop.example/data/upload/shop/common/default_user_portrait.gif");
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView profile_image;
		TextView tv_shopname, tv_username, tv_scope;
		ImageView iv_flag;

		public ViewHolder(View v) {
			profile_image = (CircleImageView) v
					.findViewById(R.id.profile_image);
			tv_shopname = (TextView) v.findViewById(R.id.tv_shopname);
			tv_username = (TextView) v.findViewById(R.id.tv_username);
			iv_flag = (ImageView) v.findViewById(R.id.iv_flag);
			tv_scope = (TextView) v.findViewById(R.id.tv_scope);
			v.setTag(this);
		}
	}

}
