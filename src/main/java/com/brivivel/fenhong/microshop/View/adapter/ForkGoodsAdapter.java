/*
 * Lists shareable goods, each with an image, its commission followed by 元, its name, its price, a
 * time label built from add_time and a share button. The picmode preference is read once in the
 * constructor, so changing it has no effect until a new adapter is created. Tapping share passes
 * the row position to the OnMenuClick listener. setList, addList and clearList change the list
 * without notifying the view.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.ShareGoods;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.libs.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ForkGoodsAdapter extends BaseAdapter
{

	private List<ShareGoods> mgoods = new ArrayList<ShareGoods>();
	private Context mcontext;
	private BitmapUtils bUtils;
	/**
	 * When true, images are requested with the "!medium" suffix, otherwise with "!big".
	 */
	private Boolean picmode = false;

	public ForkGoodsAdapter(Context context)
	{
		mcontext = context;
		bUtils = new BitmapUtils(mcontext);
		picmode = PreferenceUtils.getPrefBoolean(mcontext, "picmode", false);
	}

	@Override
	public int getCount()
	{
		return mgoods.size();
	}

	public void setList(List<ShareGoods> list)
	{
		mgoods = list;

	}

	public void addList(List<ShareGoods> list)
	{
		mgoods.addAll(list);

	}

	public void setOnMenuClick(OnMenuClick click)
	{
		mClick = click;
	}

	public void clearList()
	{
		mgoods.clear();
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes show up in the adapter.
	 */
	public List<ShareGoods> getList()
	{
		return mgoods;
	}

	@Override
	public ShareGoods getItem(int position)
	{
		return mgoods.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			convertView = View.inflate(mcontext, R.layout.fork_goods_item, null);
			new ViewHolder(convertView);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Visibility is reset on every bind so that a recycled row always shows its image.
		holder.iv_goods_imgurl.setVisibility(View.VISIBLE);
		String img_url = mgoods.get(position).goods_image;
		// The suffix is added to the stored URL. For example, "a.jpg" becomes "a.jpg!medium" when
		// picmode is on.
		img_url += picmode ? "!medium" : "!big";
		bUtils.display(holder.iv_goods_imgurl, img_url);
		holder.tv_goods_commission.setText("佣金 " + mgoods.get(position).goods_commission + "元");
		holder.tv_goods_desc.setText(mgoods.get(position).goods_name);
		holder.tv_goods_price.setText(mgoods.get(position).goods_price);
		// add_time is first turned into a string by getStrTime, and that string is passed to
		// friendly_time to produce the text shown as the memo.
		String goodstime = TimeUtil.getStrTime(mgoods.get(position).add_time);
		String goods_memo = TimeUtil.friendly_time(goodstime);
		holder.tv_goods_memo.setText(goods_memo);
		// A new listener is made on every bind so that it captures this row's position. Only the
		// share layout is handled, and clicks on any other view do nothing.
		View.OnClickListener l = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.L_2share:
						if (mClick != null)
							mClick.onShare(position);
						break;
					default:
						break;
				}

			}
		};
		holder.L_2share.setOnClickListener(l);
		return convertView;

	}

	public interface OnMenuClick
	{
		void onShare(int position);

	}

	/**
	 * Stays null until setOnMenuClick is called, so share taps are ignored until then.
	 */
	private OnMenuClick mClick = null;

	public class ViewHolder
	{
		ImageView iv_goods_imgurl;
		TextView tv_goods_desc, tv_goods_price, tv_goods_commission, tv_goods_memo;
		LinearLayout L_2share;
		public ViewHolder(View view)
		{
			iv_goods_imgurl = (ImageView) view.findViewById(R.id.iv_goods_imgurl);
			tv_goods_desc = (TextView) view.findViewById(R.id.tv_goods_desc);
			tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
			tv_goods_commission = (TextView) view.findViewById(R.id.tv_goods_commission);
			tv_goods_memo = (TextView) view.findViewById(R.id.tv_goods_memo);
			L_2share=(LinearLayout) view.findViewById(R.id.L_2share);
			view.setTag(this);
		}
	}
}
