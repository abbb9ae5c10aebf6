/*
 * Shows visitor trace records as list rows, reusing each row's views through a holder kept in the
 * view's tag. Each row shows an image, taken from the trace URL or else the current user's avatar.
 * It also shows the trace name, a memo line with the visit count and a relative time, and
 * highlighted share-platform icons parsed from a comma-separated code list. getList hands out the
 * live backing list, so edits made through it change what the adapter shows.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.TraceModel;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.brilelia.libs.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 访客列表
 */
public class TraceAdapter extends BaseAdapter {

	private List<TraceModel> list = new ArrayList<>();
	private Context mContext;
	private User user;
	private BitmapUtils bUtils;

	public TraceAdapter(Context context, User user) {
		mContext = context;
		this.user=user;
		bUtils = new BitmapUtils(mContext);
		// Sets the fallback image for every display call made through this BitmapUtils instance,
		// including the avatar fallback.
		bUtils.configDefaultLoadFailedImage(R.drawable.photo_not_avaiable);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void setList(List<TraceModel> lst) {
		list = lst;
	}

	public void addList(List<TraceModel> lst) {
		list.addAll(lst);
	}
	
	/**
	 * Returns the backing list itself, not a copy.
	 */
	public List<TraceModel> getList(){
		return list;
	}

	@Override
	public TraceModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.trace_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
	
		String img_url = list.get(position).getTrace_imgurl();
		// If the trace image is not a web URL, the row falls back to the current user's avatar.
		if (Patterns.WEB_URL.matcher(img_url).matches())
			bUtils.display(holder.iv_goods_imgurl, img_url);
		else
			bUtils.display(holder.iv_goods_imgurl, user.member_avatar);
		holder.tv_goods_desc.setText(list.get(position).getTrace_name());
		// Converts the stored add time to a time string first, because friendly_time formats from
		// that string.
		String goodstime = TimeUtil.getStrTime(list.get(position).getTrace_addtime());
		String goods_memo = "访问次数:"+list.get(position).getVistor_num()+"  "+TimeUtil.friendly_time(goodstime);
		holder.tv_goods_memo.setText(goods_memo);
		// All six icons are cleared before parsing, because a recycled row would otherwise keep
		// the last row's selections.
		holder.iv_pyq.setSelected(false);
		holder.iv_qq.setSelected(false);
		holder.iv_renren.setSelected(false);
		holder.iv_txwb.setSelected(false);
		holder.iv_wx.setSelected(false);
		holder.iv_lxwb.setSelected(false);
		// For example, "2,5" selects iv_txwb and iv_wx. Codes outside 2 to 7 select nothing.
		String[] plats=list.get(position).getTrace_sharetype().split(",");
		for (int i = 0; i < plats.length; i++) {
			int platform=0;
			try {
				// A part that fails to parse, such as an empty string or " 5" with a space, leaves
				// platform at 0 and matches no case.
				platform=Integer.valueOf(plats[i]);
			} catch (Exception e) {}
			switch (platform) {
			case 2:
				holder.iv_txwb.setSelected(true);
				break;
			case 3:
				holder.iv_lxwb.setSelected(true);
				break;
			case 4:
				holder.iv_pyq.setSelected(true);
				break;
			case 5:
				holder.iv_wx.setSelected(true);
				break;
			case 6:
				holder.iv_qq.setSelected(true);
				break;
			case 7:
				holder.iv_renren.setSelected(true);
				break;
			}
			
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_goods_imgurl;
		ImageView iv_pyq,iv_qq,iv_renren,iv_txwb,iv_wx,iv_lxwb;
		TextView tv_goods_desc,tv_goods_memo;

		public ViewHolder(View view) {
			iv_goods_imgurl=(ImageView) view.findViewById(R.id.iv_goods_imgurl);
			iv_pyq=(ImageView) view.findViewById(R.id.iv_pyq);
			iv_qq=(ImageView) view.findViewById(R.id.iv_qq);
			iv_renren=(ImageView) view.findViewById(R.id.iv_renren);
			iv_txwb=(ImageView) view.findViewById(R.id.iv_txwb);
			iv_wx=(ImageView) view.findViewById(R.id.iv_wx);
			iv_lxwb=(ImageView) view.findViewById(R.id.iv_lxwb);
			tv_goods_desc=(TextView) view.findViewById(R.id.tv_goods_desc);
			tv_goods_memo=(TextView) view.findViewById(R.id.tv_goods_memo);
			view.setTag(this);
		}

	}
}
