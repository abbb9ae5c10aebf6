/*
 * Lists shops in a ListView and ends the list with one extra row that links to browsing more
 * shops. setList appends a marker entry to the supplied list, so getCount includes that extra row,
 * and the last position is drawn from a separate layout as view type 1. Shop rows show the given
 * User's avatar, the shop name and scope, share and collect counts, and a badge that depends on
 * whether fork_id is empty. Tapping the share area builds a Shopinfo from the row and hands it to
 * the ShareUtils set through setShareUtils; nothing happens when none is set.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.ShareUtils;
import com.brivivel.fenhong.microshop.Model.ShopListAll;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部店铺列表
 * 
 */
public class AllShopListAdapter extends BaseAdapter {
	private List<ShopListAll> list = new ArrayList<ShopListAll>();
	private User user = null;
	public ShareUtils shareUtils;
	public BitmapUtils bUtils;
	public BaseFunc baseFunc;

	public AllShopListAdapter(Context context, User user) {
		super();
		mContext = context;
		this.user = user;
		bUtils = new BitmapUtils(mContext);
		baseFunc = new BaseFunc(mContext);
	}

	/**
	 * Appends the marker to the passed list object itself, not to a copy. The marker's fork_id is
	 * non-empty, so isOwnShop is false for it.
	 */
	public void setList(List<ShopListAll> lst) {
		ShopListAll marker = new ShopListAll();
		marker.fork_id = "btn_add";
		list = lst;
		list.add(marker);
	}

	public void setShareUtils(ShareUtils sUtils) {
		shareUtils = sUtils;
	}

	/**
	 * Does not notify. Order matters, because getView draws whatever sits in the last position as
	 * the browse-more row.
	 */
	public void addItem(ShopListAll shop) {
		list.add(shop);
	}

	private Context mContext = null;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShopListAll getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Boolean isLast(int position) {
		if (position == list.size() - 1)
			return true;
		else
			return false;
	}

	/**
	 * A null or empty fork_id counts as the user's own shop. Any other value, such as "btn_add" on
	 * the marker, counts as a forked one.
	 */
	public Boolean isOwnShop(int position) {
		String fork_id = list.get(position).fork_id;
		if (fork_id == null || fork_id.length() <= 0)
			return true;
		else
			return false;
	}

	/**
	 * Type 1 marks only the final position. Because getViewTypeCount returns 2, the list view only
	 * recycles shop-row views into shop rows.
	 */
	@Override
	public int getItemViewType(int position) {
		if (isLast(position) == true)
			return 1;
		else
			return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2; // two types
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// The browse-more row is inflated fresh every time; convertView is not reused for it.
		if (type == 1) {
			// 最后一个：显示浏览更多店铺的条目
			convertView = View.inflate(mContext, R.layout.moreshops, null);
		} else {
			// 显示自己的店铺条目
			if (convertView == null) {
				convertView = View
						.inflate(mContext, R.layout.allshoplistitem, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			String logo = user.member_avatar;
			String name = list.get(position).shop_name;
			String scope = list.get(position).shop_scope;
			// Every shop row shows the given User's avatar rather than a per-shop logo. A null
			// avatar, or one that is not a web URL, falls back to a fixed default portrait.
			if (logo != null && Patterns.WEB_URL.matcher(logo).matches()) {
				bUtils.display(holder.profile_image, logo);
			} else
				bUtils.display(holder.profile_image,
						"http://www.microstore.example/data/upload/shop/common/default_user_portrait.gif");
			holder.tv_shopname.setText(name);
			holder.tv_shopscope.setText(scope);
			holder.tv_share.setText("分享:" + list.get(position).share_count);
			holder.tv_conllect.setText("收藏:"+list.get(position).collect_count);
			if (isOwnShop(position))
				holder.iv_honor_jing.setImageResource(R.drawable.icon_honor_mine);
			else
				holder.iv_honor_jing.setImageResource(R.drawable.icon_honor_jing);
			// 分享
			holder.LShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shareUtils != null) {
						// 店铺结构
						Shopinfo shopinfo = new Shopinfo();
						shopinfo.shop_id = list.get(position).shop_id;
						shopinfo.member_id = list.get(position).member_id;
						shopinfo.shop_name = list.get(position).shop_name;
						shopinfo.shop_logo = user.member_avatar;
						shopinfo.shop_scope = list.get(position).shop_scope;
						shopinfo.shop_banner = list.get(position).shop_banner;
						// Own shops are shared with "0" and forked ones with "1". The listener
						// captures position at bind time, so it reads whatever the list holds at
						// that index when clicked.
						shareUtils.shareMyShop(shopinfo, isOwnShop(position) == true ? "0" : "1",
								null);
					}
				}
			});
		}
		return convertView;
	}

	public class ViewHolder {
		public CircleImageView profile_image;
		public TextView tv_shopname, tv_shopscope;
		public ImageView iv_honor_jing;
		public TextView tv_share;
		public TextView tv_conllect;
		public LinearLayout LShare;

		public ViewHolder(View view) {
			profile_image = (CircleImageView) view
					.findViewById(R.id.profile_image);
			tv_shopname = (TextView) view.findViewById(R.id.tv_shopname);
			tv_shopscope = (TextView) view.findViewById(R.id.tv_shopscope);
			iv_honor_jing = (ImageView) view.findViewById(R.id.iv_honor_jing);
			tv_share = (TextView) view.findViewById(R.id.tv_share);
			tv_conllect=(TextView) view.findViewById(R.id.tv_conllect);
			LShare = (LinearLayout) view.findViewById(R.id.LShare);
			view.setTag(this);
		}
	}
}
