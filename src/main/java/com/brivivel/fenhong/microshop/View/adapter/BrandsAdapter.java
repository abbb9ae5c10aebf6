/*
 * Displays brands, each row showing the brand's full picture, loaded asynchronously by
 * BitmapUtils, and its name. Rows are recycled through a ViewHolder stored as the view tag. The
 * picmode preference is read once at construction and exposed as a public field.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.Brand;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.brilelia.libs.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class BrandsAdapter extends BaseAdapter {
	private List<Brand> list = new ArrayList<Brand>();
	public Boolean picmode = false;

	public BrandsAdapter(Context context) {
		super();
		mContext = context;
		bUtils = new BitmapUtils(mContext);
		picmode = PreferenceUtils.getPrefBoolean(mContext, "picmode", false);
	}

	public void setList(List<Brand> lst) {
		list = lst;
	}

	/**
	 * Appends to the current list in place for paging. Like setList, it does not notify, so the
	 * caller refreshes.
	 */
	public void AddList(List<Brand> lst) {
		list.addAll(lst);
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes show up in the adapter.
	 */
	public List<Brand> getList() {
		return list;
	}

	private Context mContext = null;

	private BitmapUtils bUtils;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Brand getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.layout_brand_item,
					null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		switch (list.get(position).getBrand_recommend()) {
		case 1:
			holder.iv_brandflag.setVisibility(View.INVISIBLE);
			break;
		default:
			holder.iv_brandflag.setVisibility(View.INVISIBLE);
			break;
		}
		// Image and name are re-bound on every call, so a recycled row's previous picture is
		// replaced by this brand's.
		String img_url = list.get(position).getBrand_picfull();
		bUtils.display(holder.iv_brandimg, img_url);
		holder.tv_brandname.setText(list.get(position).getBrand_name());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_brandflag, iv_brandimg;
		TextView tv_brandname;

		public ViewHolder(View view) {
			iv_brandflag = (ImageView) view.findViewById(R.id.iv_brandflag);
			iv_brandimg = (ImageView) view.findViewById(R.id.iv_brandimg);
			tv_brandname = (TextView) view.findViewById(R.id.tv_brandname);
			view.setTag(this);
		}
	}
}
