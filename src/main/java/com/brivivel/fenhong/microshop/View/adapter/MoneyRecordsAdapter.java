/*
 * Shows MoneyRecords order entries as rows of money_records_item with goods image, name, price,
 * commission, quantity, date and a Chinese order-state label. setList replaces the list, and
 * addList appends a further page onto whichever list is held, which getList exposes. Cancelled
 * orders (state "0") are drawn in gray; all others get a red price and black text. The constructor
 * also reads the picmode preference into a public field, defaulting to false.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.MoneyRecords;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.libs.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MoneyRecordsAdapter extends BaseAdapter {

	private List<MoneyRecords> list = new ArrayList<MoneyRecords>();
	public Boolean picmode = false;

	private int cgray = Color.rgb(153, 153, 153);
	private int cred = Color.rgb(252, 77, 77);
	private int cnormal = Color.rgb(0, 0, 0);

	private Context mContext;
	private BitmapUtils bUtils;

	public MoneyRecordsAdapter(Context context) {
		mContext = context;

		bUtils = new BitmapUtils(mContext);
		picmode = PreferenceUtils.getPrefBoolean(mContext, "picmode", false);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MoneyRecords getItem(int position) {
		return list.get(position);
	}

	public void setList(List<MoneyRecords> lst) {
		list = lst;
	}

	public List<MoneyRecords> getList() {
		return list;
	}

	/**
	 * Appends in place to the list last given to setList, or to the initial empty list, so the
	 * caller's own list grows too.
	 */
	public void addList(List<MoneyRecords> lst) {
		list.addAll(lst);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.money_records_item,
					null);
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();

		String img_url = list.get(position).goods_image;
		// A null address, or one Patterns.WEB_URL rejects, hides the image with GONE so the row
		// takes no space for it. Otherwise the image is made visible again, which a recycled row
		// hidden earlier needs.
		if (img_url == null || !Patterns.WEB_URL.matcher(img_url).matches()) {
			holder.iv_goods_imgurl.setVisibility(View.GONE);
		} else {
			holder.iv_goods_imgurl.setVisibility(View.VISIBLE);
			bUtils.display(holder.iv_goods_imgurl, img_url);
		}

		String orderState = list.get(position).order_state;
		// Values get Chinese prefixes for commission and quantity, so a deduct_price of 3.5 shows
		// as 佣金:3.5.
		holder.tv_goods_commission.setText("佣金:"
				+ list.get(position).deduct_price);
		holder.tv_goods_desc.setText(list.get(position).goods_name);
		holder.tv_goods_price.setText(list.get(position).goods_price);
		holder.tv_goods_status.setText(getOrderStateCN(orderState));
		holder.tv_goods_num.setText("件数:" + list.get(position).goods_num);
		holder.tv_goods_memo.setText(TimeUtil.getStrTime(list.get(position).order_date));

		// Both branches set every color and the commission background because a recycled row keeps
		// the look of the order it last showed. For example, a gray cancelled row reused for a
		// paid order must turn red and black again.
		if ("0".equals(orderState)) {
			holder.tv_goods_commission
					.setBackgroundResource(R.drawable.selector_grey_dark_corners_button);
			holder.tv_goods_price.setTextColor(cgray);
			holder.tv_goods_desc.setTextColor(cgray);
			holder.tv_goods_memo.setTextColor(cgray);
			holder.TV_yuan.setTextColor(cgray);
			holder.tv_goods_status.setTextColor(cgray);
			holder.tv_goods_num.setTextColor(cgray);
		} else {
			holder.tv_goods_commission
					.setBackgroundResource(R.drawable.selector_red_corners_start_button);
			holder.tv_goods_price.setTextColor(cred);
			holder.tv_goods_desc.setTextColor(cnormal);
			holder.tv_goods_memo.setTextColor(cnormal);
			holder.TV_yuan.setTextColor(cnormal);
			holder.tv_goods_status.setTextColor(cnormal);
			holder.tv_goods_num.setTextColor(cnormal);
		}

		return convertView;
	}

	/**
	 * Maps state codes to labels: "0" cancelled, "10" unpaid, "20" paid, "30" shipped, "40"
	 * received and "50" dividend paid. Any other code gives the unknown-state label. equals is
	 * called on the literals, so a null code falls through to that label instead of throwing.
	 */
	private String getOrderStateCN(String code) {
		return "0".equals(code) ? "已取消" : "10".equals(code) ? "未付款" : "20"
				.equals(code) ? "已付款" : "30".equals(code) ? "已发货"
				: "40".equals(code) ? "已收货" : "50".equals(code) ? "已分红"
						: "未知状态";
	}

	class ViewHolder {
		ImageView iv_goods_imgurl;
		TextView tv_goods_desc, tv_goods_price, tv_goods_commission,
				tv_goods_memo, TV_yuan, tv_goods_status, tv_goods_num;

		public ViewHolder(View view) {
			iv_goods_imgurl = (ImageView) view
					.findViewById(R.id.iv_goods_imgurl);
			tv_goods_desc = (TextView) view.findViewById(R.id.tv_goods_desc);
			tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
			tv_goods_commission = (TextView) view.findViewById(R.id.tv_goods_commission);
			tv_goods_memo = (TextView) view.findViewById(R.id.tv_goods_memo);
			TV_yuan = (TextView) view.findViewById(R.id.TV_yuan);
			tv_goods_status = (TextView) view.findViewById(R.id.tv_goods_status);
			tv_goods_num = (TextView) view.findViewById(R.id.tv_goods_num);
			view.setTag(this);
		}

	}

}
