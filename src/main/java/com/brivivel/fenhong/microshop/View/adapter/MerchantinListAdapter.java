/*
 * Fills rows of merchantin_addcls_item, each showing up to three names from one inner list and a
 * percentage from the rate list at the same index. setList takes both lists together. Rows are
 * counted from the outer list only, so rate may be shorter; rows past its end show 0%.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

public class MerchantinListAdapter extends BaseAdapter {

	List<List<String>> list = new ArrayList<List<String>>();
	private List<String> rate = new ArrayList<String>();

	private int linetextcolor = Color.rgb(169, 169, 169);

	private Context mContext;

	public MerchantinListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * A null argument keeps the list already held, so one list can be updated alone, e.g.
	 * setList(newRows, null) leaves the rates as they were.
	 */
	public void setList(List<List<String>> list, List<String> rate) {
		if (list != null) {
			this.list = list;
		}
		if (rate != null) {
			this.rate = rate;
		}
	}

	@Override
	public int getCount() {
		if (null == list) {
			return 0;
		}
		return list.size();
	}

	@Override
	public List<String> getItem(int position) {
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
			convertView = View.inflate(mContext,
					R.layout.merchantin_addcls_item, null);
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();
		// Each cell is guarded separately, so a row with fewer than three names still shows the
		// ones it has and leaves the other cells empty.
		try {
			holder.tv_cls1.setText(list.get(position).get(0));
		} catch (Exception e) {
			holder.tv_cls1.setText("");
		}
		try {
			holder.tv_cls2.setText(list.get(position).get(1));
		} catch (Exception e) {
			holder.tv_cls2.setText("");
		}
		try {
			holder.tv_cls3.setText(list.get(position).get(2));
		} catch (Exception e) {
			holder.tv_cls3.setText("");
		}
		try {
			// Rates are stored without the sign, so "5" shows as "5%". An index past the end of
			// rate reaches the catch and shows "0%".
			holder.tv_op.setText(rate.get(position) + "%");
		} catch (Exception e) {
			holder.tv_op.setText("0%");
		}
		// The rate column is set to the gray in linetextcolor on every bind, whichever branch ran
		// above.
		holder.tv_op.setTextColor(linetextcolor);
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_cls1, tv_cls2, tv_cls3, tv_op;

		public ViewHolder(View v) {
			tv_cls1 = (TextView) v.findViewById(R.id.tv_cls1);
			tv_cls2 = (TextView) v.findViewById(R.id.tv_cls2);
			tv_cls3 = (TextView) v.findViewById(R.id.tv_cls3);
			tv_op = (TextView) v.findViewById(R.id.tv_op);
			v.setTag(this);
		}
	}

}
