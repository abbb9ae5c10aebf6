/*
 * Lists the merchant's category paths and hands deletion back to the caller. A tap on a row's
 * delete text calls onItemDel with that row's position, and the caller decides whether to call
 * removeItem and redraw. addItem, removeItem and setList change only the backing list; none of
 * them calls notifyDataSetChanged, so the caller must. containsItem lets the caller skip a path
 * that is already listed before adding it.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.MerchantinGoodsClsListView;
import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant's chosen business categories, one three-level path per row, each row with a delete
 * control that reports its position through onItemDel. Nothing is removed here until the caller
 * calls removeItem.
 */
public class MerchantinGoodsClsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<MerchantinGoodsClsListView> list = new ArrayList<MerchantinGoodsClsListView>();
	private onItemDel mOnItemDel;

	public MerchantinGoodsClsListAdapter(Context context) {
		mContext = context;
	}

	public interface onItemDel {
		void ondelClick(int pos);
	}

	public void setonItemDel(onItemDel l) {
		mOnItemDel = l;
	}

	/**
	 * Keeps the caller's list itself; a null list is replaced by an empty one so addItem still
	 * works.
	 */
	public void setList(List<MerchantinGoodsClsListView> lst) {
		list = lst == null ? new ArrayList<MerchantinGoodsClsListView>() : lst;
	}

	public void addItem(MerchantinGoodsClsListView item) {
		// No duplicate check happens here; containsItem is the separate guard.
		list.add(item);
	}

	/**
	 * An out-of-range position is ignored.
	 */
	public void removeItem(int position) {
		if (position >= 0 && position < list.size()) {
			// Later rows shift down by one, so positions handed out before the removal no longer
			// fit until the list is redrawn.
			list.remove(position);
		}
	}

	/**
	 * True when a row has the same id1, id2 and id3 (null equals null), whatever object it is.
	 */
	public boolean containsItem(MerchantinGoodsClsListView item) {
		if (item == null) {
			return false;
		}
		for (MerchantinGoodsClsListView m : list) {
			// Example: a row with ids 1/2/3 and a new item 1/2/3 match even when they are
			// different objects, while 1/2/null does not match 1/2/3.
			if (m != null && TextUtils.equals(m.id1, item.id1) && TextUtils.equals(m.id2, item.id2)
					&& TextUtils.equals(m.id3, item.id3)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MerchantinGoodsClsListView getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.merchantin_addcls_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		MerchantinGoodsClsListView item = list.get(position);
		holder.tv_cls1.setText(item.name1);
		holder.tv_cls2.setText(item.name2);
		holder.tv_cls3.setText(item.name3);
		holder.tv_op.setText("删除");
		holder.tv_op.setTextColor(mContext.getResources().getColor(R.color.light_red));
		// The listener is set on every bind so a recycled row reports its current position.
		holder.tv_op.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemDel != null) {
					// Reports the position from bind time. If rows were removed without a redraw,
					// it can name a different row than the one shown.
					mOnItemDel.ondelClick(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_cls1, tv_cls2, tv_cls3, tv_op;

		public ViewHolder(View view) {
			tv_cls1 = (TextView) view.findViewById(R.id.tv_cls1);
			tv_cls2 = (TextView) view.findViewById(R.id.tv_cls2);
			tv_cls3 = (TextView) view.findViewById(R.id.tv_cls3);
			tv_op = (TextView) view.findViewById(R.id.tv_op);
			view.setTag(this);
		}
	}
}
