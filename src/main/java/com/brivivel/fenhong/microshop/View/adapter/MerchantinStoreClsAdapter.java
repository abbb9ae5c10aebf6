/*
 * Lists Merchantin_StoreCls entries as single text lines from the aview layout, one sc_desc per
 * row, reusing recycled views through a tagged ViewHolder. setList swaps in the caller's list
 * without copying it or notifying the view.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.Merchantin_StoreCls;
import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

public class MerchantinStoreClsAdapter extends BaseAdapter {

	private List<Merchantin_StoreCls> list = new ArrayList<Merchantin_StoreCls>();
	private Context mContext;
	/**
	 * Passed to setTextSize(float), so 16 is read in scaled pixels.
	 */
	private float linetextsize = 16;
	private int linetextcolor = Color.rgb(0, 0, 0);
	private int linetextgravity = Gravity.CENTER_VERTICAL;

	public MerchantinStoreClsAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<Merchantin_StoreCls> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Merchantin_StoreCls getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.aview, null);
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();
		String msg = list.get(position).sc_desc;
		holder.tv_brand_name.setText(msg);

		holder.tv_brand_name.setTextSize(linetextsize);
		holder.tv_brand_name.setTextColor(linetextcolor);
		holder.tv_brand_name.setGravity(linetextgravity);
		return convertView;
	}

	public class ViewHolder {
		TextView tv_brand_name;

		public ViewHolder(View v) {
			tv_brand_name = (TextView) v.findViewById(R.id.tv_brand_name);
			v.setTag(this);
		}
	}
}
