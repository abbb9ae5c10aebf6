/*
 * Backs the class list next to the brand grid. setList supplies the rows, setSelected or
 * ClearSelected changes the one highlighted row and redraws, and getSelectedID turns the highlight
 * back into a gc_id for the caller. The selection is a bare index, so it does not follow its row
 * when the list changes; getSelectedID guards against an index that no longer fits.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.GoodsClass;
import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of goods classes beside the brand grid. At most one row is selected; -1
 * means none.
 */
public class BrandClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<GoodsClass> list = new ArrayList<GoodsClass>();
	private int selected = -1;

	private int normaltextcolor = Color.rgb(0, 0, 0);
	private int normalbgcolor = Color.rgb(240, 240, 240);
	private int selectedbgcolor = Color.WHITE;

	public BrandClassAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself. A null list shows nothing.
	 */
	public void setList(List<GoodsClass> lst) {
		// Does not redraw, so call notifyDataSetChanged afterwards. The old selection index is
		// kept even if it now points at a different row.
		list = lst == null ? new ArrayList<GoodsClass>() : lst;
	}

	/**
	 * Marks one row as selected and redraws.
	 */
	public void setSelected(int position) {
		// The position is not checked here; an out-of-range value highlights no row and makes
		// getSelectedID return null.
		selected = position;
		notifyDataSetChanged();
	}

	/**
	 * gc_id of the selected row, the same reference the row holds, or null when nothing valid is
	 * selected.
	 */
	public String getSelectedID() {
		if (selected < 0 || selected >= list.size()) {
			return null;
		}
		return list.get(selected).getGc_id();
	}

	public void ClearSelected() {
		selected = -1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GoodsClass getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.aview, null);
			// The holder stores itself as the row's tag, so the getTag cast below works for fresh
			// and recycled rows alike.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tv_brand_name.setText(list.get(position).getGc_name());
		// Every bind sets both states, so a recycled row never keeps another row's selection.
		boolean isSelected = position == selected;
		convertView.setSelected(isSelected);
		holder.tv_brand_name.setSelected(isSelected);
		holder.tv_brand_name.setTextColor(isSelected ? mContext.getResources().getColor(R.color.light_red)
				: normaltextcolor);
		convertView.setBackgroundColor(isSelected ? selectedbgcolor : normalbgcolor);
		return convertView;
	}

	class ViewHolder {
		TextView tv_brand_name;

		public ViewHolder(View view) {
			tv_brand_name = (TextView) view.findViewById(R.id.tv_brand_name);
			view.setTag(this);
		}
	}
}
