/*
 * Backs a list of shop categories, each row showing its name and a selection icon. setList adopts
 * the caller's list, and addList, additem, remove and RemoveItems then change that same list
 * without calling notifyDataSetChanged, so the caller must notify afterwards. Only SelectAll
 * notifies by itself. Tapping a row's icon only reports the position to the registered callback,
 * which has to change the Selected flag itself. getSelectdeIds produces the comma-joined id string
 * that RemoveItems accepts.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.ShopClass;
import com.brivivel.fenhong.microshop.R;

import java.util.ArrayList;
import java.util.List;

public class ClsManageAdapter extends BaseAdapter
{
	/**
	 * After setList this field holds the caller's own list object, so later additions and removals
	 * also change that list.
	 */
	private List<ShopClass> mlists = new ArrayList<ShopClass>();
	private Context mContext;

	public ClsManageAdapter(Context context)
	{
		mContext = context;
	}

	public void setList(List<ShopClass> lists)
	{
		mlists = lists;
	}

	public void addList(List<ShopClass> lists)
	{
		mlists.addAll(lists);

	}

	public void additem(ShopClass sClass)
	{
		mlists.add(sClass);
	}

	public void remove(int position)
	{
		mlists.remove(position);
	}

	/**
	 * Moves every item whose wclass_id is one of the comma-separated ids into the returned list
	 * and drops it from this adapter. Null or empty ids returns an empty list and changes
	 * nothing.
	 */
	public List<ShopClass> RemoveItems(String ids)
	{
		List<ShopClass> removed = new ArrayList<ShopClass>();
		if (ids == null || ids.equals(""))
			return removed;// 没有要删除的
		// Matches are collected first and removed afterwards so that removing does not shift
		// indices in the middle of the scan. For example, ids "3,7" with items 3, 5 and 7 returns
		// [3, 7] and leaves [5]. Matching is an exact string comparison, so " 7" with a leading
		// space does not match 7.
		for (int i = 0; i < mlists.size(); i++)
		{
			ShopClass shopClass = mlists.get(i);
			if (java.util.Arrays.asList(ids.split(",")).contains(shopClass.wclass_id))
			{
				removed.add(shopClass);
			}
		}
		mlists.removeAll(removed);
		return removed;
	}

	/**
	 * Joins the ids of selected items in list order. For example, items 2 and 9 selected gives
	 * "2,9". With nothing selected the result is empty.
	 */
	public String getSelectdeIds()
	{
		String ids = "";
		for (int i = 0; i < mlists.size(); i++)
		{
			if (mlists.get(i).Selected)
			{
				String aid = mlists.get(i).wclass_id;
				if (ids == "")
					ids = aid;
				else
					ids += "," + aid;
			}
		}
		return ids;
	}

	/**
	 * Sets every item to the same value and then redraws the list.
	 */
	public void SelectAll(Boolean selected)
	{
		for (int i = 0; i < mlists.size(); i++)
		{
			mlists.get(i).Selected = selected;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mlists.size();
	}

	public ShopClass getItem(int position)
	{
		return mlists.get(position);

	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the position, not wclass_id, so ids change whenever items are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// The ViewHolder constructor stores itself as the view's tag, which lets getTag below
			// work for both new and recycled rows.
			convertView = View.inflate(mContext, R.layout.classitem, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.iv_selected.setSelected(mlists.get(position).Selected);// 是否选中

		holder.tv_clsname.setText(mlists.get(position).wclass_name);
		// The listener is set again on every bind so that the captured position always matches the
		// row now being shown.
		holder.iv_selected.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mCallBack != null)
					mCallBack.onSelectClick(position);
			}
		});

		return convertView;

	}

	class ViewHolder
	{
		ImageView iv_selected;
		TextView tv_clsname;

		public ViewHolder(View view)
		{
			iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
			tv_clsname = (TextView) view.findViewById(R.id.tv_clsname);
			view.setTag(this);
		}
	}

	// callback here...
	private ItemClickCallBack mCallBack = null;

	public void setItemClickCallBack(ItemClickCallBack callback)
	{
		mCallBack = callback;
	}

	public interface ItemClickCallBack
	{
		void onSelectClick(int position);
	}

}
