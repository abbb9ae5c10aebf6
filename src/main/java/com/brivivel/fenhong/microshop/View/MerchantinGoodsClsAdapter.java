/*
 * Adapter that shows the gc_name of each MerchantinGoodCls in a list, one text row per item, using
 * the aview layout. setList swaps the backing list reference, and the list view shows the change
 * once notifyDataSetChanged is called. Rows are recycled through a ViewHolder stored as each row
 * view's tag.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.MerchantinGoodCls;
import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

public class MerchantinGoodsClsAdapter extends BaseAdapter
{
	private List<MerchantinGoodCls> list = new ArrayList<MerchantinGoodCls>();
	private Context mContext;

	public MerchantinGoodsClsAdapter(Context c)
	{
		mContext = c;

	}

	public void setList(List<MerchantinGoodCls> list)
	{
		this.list = list;

	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public MerchantinGoodCls getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	/**
	 * This style is applied on every bind: 16 sp black text, vertically centred.
	 */
	private float linetextsize = 16;								// 文字大小
	private int linetextcolor = Color.rgb(0, 0, 0);					// 文字颜色
	private int linetextgravity = Gravity.CENTER_VERTICAL;			// 行对齐方式
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.aview, null);
			holder = new ViewHolder(convertView);
		}
		// The holder is read back from the tag for new and recycled rows alike, because the
		// ViewHolder constructor sets the tag.
		holder = (ViewHolder) convertView.getTag();
		String msg = list.get(position).gc_name;
		holder.tv_brand_name.setText(msg);
		holder.tv_brand_name.setTextSize(linetextsize);
		holder.tv_brand_name.setTextColor(linetextcolor);
		holder.tv_brand_name.setGravity(linetextgravity);
		return convertView;
	}

	public class ViewHolder
	{
		TextView tv_brand_name;

		public ViewHolder(View v)
		{
			tv_brand_name = (TextView) v.findViewById(R.id.tv_brand_name);
			v.setTag(this);
		}

	}

}
