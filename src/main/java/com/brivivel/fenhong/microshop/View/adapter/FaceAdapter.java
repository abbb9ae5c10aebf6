/*
 * Feeds one page of the emoji grid. The constructor copies the drawable ids into its own list
 * once, and getItem maps a cell to a face by page offset. isEnabled and getView both go through
 * getItem, so a blank cell is both empty and unclickable.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji grid: 21 cells, where cells 0..19 show the faces page*20..page*20+19 in
 * BaseVar.GetFaceMap() order and cell 20 is the delete key. Cells past the end of the face map
 * stay blank and disabled, so tapping them does nothing.
 */
public class FaceAdapter extends BaseAdapter {
	/**
	 * Faces on one page; the delete key follows them.
	 */
	public static final int PAGE_SIZE = 20;
	private static final int DEL_POSITION = PAGE_SIZE;
	private static final int CELL_DP = 40;
	private static final int PADDING_DP = 6;

	private Context mContext;
	private int page;
	private List<Integer> faces = new ArrayList<Integer>();

	public FaceAdapter(Context context, int page) {
		mContext = context;
		this.page = page;
		faces.addAll(BaseVar.GetFaceMap().values());
	}

	@Override
	public int getCount() {
		return PAGE_SIZE + 1;
	}

	/**
	 * The drawable id shown in the cell, or null for a blank cell.
	 */
	@Override
	public Integer getItem(int position) {
		if (position == DEL_POSITION) {
			return R.drawable.ic_delete_msg;
		}
		// Example: page 2, cell 5 gives index 2*20+5 = 45. If the map holds only 40 faces, that
		// cell is blank.
		int index = page * PAGE_SIZE + position;
		if (index >= 0 && index < faces.size()) {
			return faces.get(index);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Kept false because some cells report themselves disabled through isEnabled, and the
		// ListAdapter contract requires the two to agree.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (CELL_DP * density + 0.5f)));
			int pad = (int) (PADDING_DP * density + 0.5f);
			iv.setPadding(pad, pad, pad, pad);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			convertView = iv;
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Integer res = getItem(position);
		if (res != null) {
			holder.iv_face.setImageResource(res);
		} else {
			// Clears the image so that a recycled cell does not keep the face from its previous
			// position.
			holder.iv_face.setImageDrawable(null);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_face;

		public ViewHolder(View view) {
			iv_face = (ImageView) view;
			view.setTag(this);
		}
	}
}
