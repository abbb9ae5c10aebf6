/*
 * Feeds a ListView with addresses. Each row shows the recipient name and mobile number on one
 * line, and the area plus street address on the next. Row views are inflated once and then reused,
 * with a ViewHolder stored as the view tag that caches the two text fields.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.Address;
import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private List<Address> list = new ArrayList<Address>();

	public AddressAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Replaces the backing list by reference without notifying, so the caller must call
	 * notifyDataSetChanged for the list view to refresh.
	 */
	public void setList(List<Address> lst) {
		list = lst;
	}

	private Context mContext = null;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Address getItem(int position) {
		return list.get(position);
	}
	
	public void RemoveItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.addressitem, null);
			// The ViewHolder constructor tags convertView with itself, so the getTag cast below
			// works for both fresh and recycled rows.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String truename=list.get(position).true_name;
		String phone=list.get(position).mob_phone;
		holder.tv_maininfo.setText(truename+", "+phone);
		holder.tv_dtlinfo.setText(list.get(position).area_info+" "+list.get(position).address);
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_maininfo,tv_dtlinfo;

		public ViewHolder(View v) {
			tv_maininfo=(TextView) v.findViewById(R.id.tv_maininfo);
			tv_dtlinfo=(TextView) v.findViewById(R.id.tv_dtlinfo);
			v.setTag(this);
		}
	}
}
