/*
 * Binds HotNews entries to rows inflated from sharewxitem, each showing wxtitle and loading wxpic
 * into profile_image through one shared BitmapUtils. Tapping a row's LShare area builds a
 * ShareEntity of shareType 2 from that entry's wxid and wxurl. It serializes the entity with Gson
 * and opens ShareMulImgsActivity_FH through BaseLib.GOTOActivity. Data arrives through setList.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Model.HotNews;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.ShareMulImgsActivity_FH;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class HotNewsAdapter extends BaseAdapter {

	private List<HotNews> list = new ArrayList<HotNews>();
	private Context mContext;

	public BitmapUtils bUtils;

	public HotNewsAdapter(Context context) {
		mContext = context;
		bUtils = new BitmapUtils(mContext);
		// A failed image load shows photo_not_avaiable rather than leaving the image view empty.
		bUtils.configDefaultLoadFailedImage(R.drawable.photo_not_avaiable);
	}

	public void setList(List<HotNews> lst) {
		// Only swaps the reference: the caller's list is held as it is, and no
		// notifyDataSetChanged is made here.
		list = lst;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HotNews getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.sharewxitem, null);
			holder = new ViewHolder(convertView);
		}
		// Works on both paths, because a new ViewHolder tags its view in its constructor and a
		// recycled view already carries its holder.
		holder = (ViewHolder) convertView.getTag();

		holder.tv_title.setText(list.get(position).wxtitle);
		bUtils.display(holder.profile_image, list.get(position).wxpic);

		// The listener is set again on every bind, so a recycled row shares the entry at its
		// current position and not the one it first showed.
		holder.LShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareEntity mEntity = new ShareEntity();
				mEntity.shareType = 2;
				mEntity.id = (list.get(position).wxid);
				mEntity.siteUrl = (list.get(position).wxurl);
				BaseLib.GOTOActivity(mContext, ShareMulImgsActivity_FH.class,
						new Gson().toJson(mEntity));
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_title;
		public ImageView profile_image;
		public LinearLayout LShare;

		public ViewHolder(View v) {
			profile_image = (ImageView) v.findViewById(R.id.profile_image);
			tv_title = (TextView) v.findViewById(R.id.tv_title);
			LShare = (LinearLayout) v.findViewById(R.id.LShare);
			v.setTag(this);
		}
	}
}
