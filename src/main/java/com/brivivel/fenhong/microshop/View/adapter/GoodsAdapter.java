/*
 * Binds a list of ShareGoods items to rows of the goods_item layout, showing each item's image,
 * name, price, commission and a relative add time. Selection state lives on the items themselves
 * (showselect, isSelected): ShowSelectBtn writes those flags, getView reads them when drawing, and
 * getSelectedCount and getSelectdeIds read them back. The share, class and delete areas of each
 * row only report the row position to the listener set with setOnMenuClick, and RemoveItems drops
 * items by id. setList, addList and clearList do not redraw, so callers call notifyDataSetChanged
 * themselves.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Model.ShareGoods;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.brilelia.libs.TimeUtil;
import com.brilelia.toolkits.webservice.WebVar;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	/**
	 * After setList this is the caller's own list, so addList, clearList and RemoveItems change
	 * that same list.
	 */
	private List<ShareGoods> mgoods;
	private Context mcontext;
	private BitmapUtils bUtils;
	/**
	 * Null until setOnMenuClick; each row click checks it when it fires and does nothing while it
	 * is null.
	 */
	private OnMenuClick mClick=null;
	public  interface OnMenuClick{
       void onDel(int pos);
       void onShare(int pos);
       void onManageCls(int pos);
	}
	/**
	 * Images that fail to load are shown as the photo_not_avaiable drawable.
	 */
	public GoodsAdapter(Context c){
		mgoods=new ArrayList<ShareGoods>();
		mcontext=c;
		bUtils=new BitmapUtils(mcontext);
		bUtils.configDefaultLoadFailedImage(R.drawable.photo_not_avaiable);
	}

	@Override
	public int getCount() {
		return mgoods.size();
	}
	
	/**
	 * Counts the items whose isSelected flag is set, giving 0 for an empty list.
	 */
	public int getSelectedCount(){
		int count=0;
		for (int i = 0; i < mgoods.size(); i++) {
			if (mgoods.get(i).isSelected) {
				count+=1;
			}
		}
		return count;
	}
	
	/**
	 * Joins the id of each selected item in list order with commas, e.g. selected ids "3" and "7"
	 * give "3,7"; with nothing selected the result is an empty string.
	 */
	public String getSelectdeIds(){
		String ids = "";
		for (int i = 0; i < mgoods.size(); i++) {
			if (mgoods.get(i).isSelected) {
				String aid = mgoods.get(i).id;
				if (ids == "") {
					ids = aid;
				} else {
					ids = ids + "," + aid;
				}
			}
		}
		return ids;
	}
	
	/**
	 * Does nothing on an empty list. Otherwise it sets showselect on every item and clears every
	 * isSelected, so entering or leaving select mode starts with no selection, then redraws.
	 */
	public void ShowSelectBtn(Boolean flag){	
		if(mgoods.size()>0){
			for (int i = 0; i < mgoods.size(); i++) {
				mgoods.get(i).showselect=flag;
				mgoods.get(i).isSelected=false;
			}
			notifyDataSetChanged();
		}
	}
	
	public void setList(List<ShareGoods> list){
		mgoods=list;
	}
	public void addList(List<ShareGoods> list){
		mgoods.addAll(list);
	}
	public void setOnMenuClick(OnMenuClick click){
		mClick=click;
	}
	
	/**删除指定ID列表
	 */
	public List<ShareGoods> RemoveItems(String ids){
		// Null or empty ids return an empty list without touching the data. Otherwise ids is split
		// on commas and each item whose id is one of the parts is collected, e.g. "3,7" collects
		// items 3 and 7; those are removed, the rows are redrawn and the removed items are
		// returned.
		List<ShareGoods> sgs = new ArrayList<ShareGoods>();
		if (ids == null || ids.equals("")) {
			return sgs;
		}
		for (int i = 0; i < mgoods.size(); i++) {
			ShareGoods sg = mgoods.get(i);
			if (java.util.Arrays.asList(ids.split(",")).contains(sg.id)) {
				sgs.add(sg);
			}
		}
		mgoods.removeAll(sgs);
		notifyDataSetChanged();
		return sgs;
	}
	
	public void clearList(){
		mgoods.clear();
	}
	public List<ShareGoods> getList(){
		return mgoods;
	}
	
	@Override
	public ShareGoods getItem(int position) {
		return mgoods.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes when items before it are added or
		// removed.
		return position;
	}

	/**
	 * The constructor stores the holder as the view's tag, which getView relies on to find it
	 * again.
	 */
	public class ViewHolder {
		ImageView iv_selected;
		ImageView iv_goods_imgurl;
		TextView tv_goods_desc;
		TextView tv_goods_price;
		TextView tv_goods_commission;
		TextView tv_goods_memo;
		LinearLayout L_2cls;
		LinearLayout L_2share;
		LinearLayout L_2del;
		public ViewHolder(View view){
			iv_goods_imgurl=(ImageView)view.findViewById(R.id.iv_goods_imgurl);
			tv_goods_desc =(TextView)view.findViewById(R.id.tv_goods_desc);
			tv_goods_price =(TextView)view.findViewById(R.id.tv_goods_price);
			tv_goods_commission=(TextView)view.findViewById(R.id.tv_goods_commission);
			tv_goods_memo=(TextView)view.findViewById(R.id.tv_goods_memo);
			L_2cls=(LinearLayout)view.findViewById(R.id.L_2cls);
			L_2share=(LinearLayout)view.findViewById(R.id.L_2share);
			L_2del=(LinearLayout)view.findViewById(R.id.L_2del);
			iv_selected =(ImageView)view.findViewById(R.id.iv_selected);
			view.setTag(this);
		}
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if(convertView==null){
			convertView=View.inflate(mcontext, R.layout.goods_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		holder.iv_goods_imgurl.setVisibility(View.VISIBLE);
		String img_url = WebVar.getImgeUrl(mcontext, mgoods.get(position).goods_image);
		bUtils.display(holder.iv_goods_imgurl, img_url);
		holder.tv_goods_commission.setText("佣金 "+mgoods.get(position).goods_commission+"元");
		holder.tv_goods_desc.setText(mgoods.get(position).goods_name);
		holder.tv_goods_price.setText(mgoods.get(position).goods_price);
		// add_time is first turned into a time string, then into a friendly relative label for the
		// memo line.
		String goodstime=TimeUtil.getStrTime(mgoods.get(position).add_time); 
		String goods_memo=TimeUtil.friendly_time(goodstime);	
		holder.tv_goods_memo.setText(goods_memo);
		// A new listener is made on each bind so a recycled row reports its current position, not
		// the one it was first built for.
		View.OnClickListener l=new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.L_2share:
					if(mClick!=null){ mClick.onShare(position);}
					break;
                case R.id.L_2cls:
                	if(mClick!=null){ mClick.onManageCls(position);}
					break;					
                case R.id.L_2del:
            		if(mClick!=null){ mClick.onDel(position);}
					break;	
				}
			}
		};
		holder.L_2cls.setOnClickListener(l);
		holder.L_2share.setOnClickListener(l);
		holder.L_2del.setOnClickListener(l);
		//是否处于选择状态
		if (mgoods.get(position).showselect) {
			Boolean chk = mgoods.get(position).isSelected;
			// In select mode the check icon bounces in for 700 ms each time an unselected row is
			// bound, including every rebind after notifyDataSetChanged.
			if (!chk) {
				YoYo.with(Techniques.BounceIn).duration(700)
						.playOn(holder.iv_selected);
			}
			holder.iv_selected.setSelected(chk);
			holder.iv_selected.setVisibility(View.VISIBLE);
		} else {
			holder.iv_selected.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
