/*
 * Binds Goods items to rows of the goods_item_agent layout for a shop's agent goods list, showing
 * image, name, price, commission, relative add time and collect count. The add button's label
 * comes from each item's existed flag. A click on it either toggles the item's selected flag
 * (label "上架") or asks to delist the item and reports its id through OnSelectBtnClick. The share
 * button copies the row's Goods into a ShareGoods and hands it to ShareUtils together with the
 * shop info that refreshShopinfo loads from the app database. Selection is kept on the items,
 * where getSelectedCount, getSelectdeIds and ClearSelected read or reset it.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.Base.ShareUtils;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.Goods;
import com.brivivel.fenhong.microshop.Model.ShareGoods;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.brilelia.libs.TimeUtil;
import com.brilelia.toolkits.webservice.WebVar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * [shop代理界面的商品列表显示Adapter]
 */
public class GoodsAgentAdapter extends BaseAdapter {

	/**
	 * After setList this is the caller's own list; AddList appends to it without a redraw.
	 */
	private List<Goods> mgoods;
	private Context mcontext;
	private FHApp fhapp;
	private BitmapUtils bUtils;
	private ShareUtils shareUtils;
	private String shopid;
	/**
	 * Null when the database lookup failed, in which case share clicks do nothing.
	 */
	private Shopinfo shopinfo;
	/**
	 * Null until setOnSelectBtnClick; selection toggles still happen without it, only the
	 * callbacks are skipped.
	 */
	private OnSelectBtnClick selectBtnClick = null;

	public interface OnSelectBtnClick {
		void ondel(String goods_id);
		void onselectclick(View view);
	}

	public GoodsAgentAdapter(Context c, FHApp fh, String ownshopid) {
		fhapp = fh;
		mgoods = new ArrayList<Goods>();
		mcontext = c;
		bUtils = new BitmapUtils(mcontext);
		shareUtils = new ShareUtils(mcontext, fhapp);
		refreshShopinfo(ownshopid);
	}

	/**
	 * shopid is set before the lookup, so it changes even when the lookup throws; any exception
	 * leaves shopinfo null rather than keeping the previous value.
	 */
	public void refreshShopinfo(String ownshopid) {
		try {
			shopid = ownshopid;
			shopinfo = fhapp.getdb().findById(Shopinfo.class, shopid);
		} catch (Exception e) {
			shopinfo = null;
		}
	}

	@Override
	public int getCount() {
		return mgoods.size();
	}

	public void setList(List<Goods> list) {
		mgoods = list;
	}

	public void AddList(List<Goods> list) {
		mgoods.addAll(list);
	}

	@Override
	public Goods getItem(int position) {
		return mgoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// ///////////////////////////////////////获取选择的数量
	public int getSelectedCount() {
		int count = 0;
		for (int i = 0; i < mgoods.size(); i++) {
			if (mgoods.get(i).selected) {
				count += 1;
			}
		}
		return count;
	}
	
	/**
	 * Resets every selected flag and redraws, which hides the check icon on every row.
	 */
	public void ClearSelected(){
		for (int i = 0; i < mgoods.size(); i++) {
			mgoods.get(i).selected=false;
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Joins goods_id of each selected item in list order with commas, e.g. "12,40"; nothing
	 * selected gives an empty string. This uses goods_id, while the delist path passes the id
	 * field.
	 */
	public String getSelectdeIds() {
		String ids = "";
		for (int i = 0; i < mgoods.size(); i++) {
			if (mgoods.get(i).selected) {
				String aid = mgoods.get(i).goods_id;
				if (ids == "") {
					ids = aid;
				} else {
					ids = ids + "," + aid;
				}
			}
		}
		return ids;
	}

	public void setOnSelectBtnClick(OnSelectBtnClick click) {
		selectBtnClick = click;
	}
	
	/**
	 * The constructor stores the holder as the view's tag; getView reads it back from there for
	 * both new and recycled rows.
	 */
	public class ViewHolderAgent {
		public ImageView iv_selected;
		public ImageView iv_goods_imgurl;
		public TextView tv_goods_desc;
		public TextView tv_goods_price;
		public TextView tv_goods_commission;
		public TextView tv_goods_memo;
		public LinearLayout LAdd;
		public TextView tv_add;
		public LinearLayout LShare;
		public TextView tv_conllect;

		public ViewHolderAgent(View view) {
			iv_selected =(ImageView)view.findViewById(R.id.iv_selected);
			iv_goods_imgurl = (ImageView) view.findViewById(R.id.iv_goods_imgurl);
			tv_goods_desc = (TextView) view.findViewById(R.id.tv_goods_desc);
			tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
			tv_goods_commission = (TextView) view.findViewById(R.id.tv_goods_commission);
			tv_goods_memo = (TextView) view.findViewById(R.id.tv_goods_memo);
			LAdd = (LinearLayout) view.findViewById(R.id.LAdd);
			tv_add = (TextView) view.findViewById(R.id.tv_add);
			LShare = (LinearLayout) view.findViewById(R.id.LShare);
			tv_conllect = (TextView) view.findViewById(R.id.tv_conllect);
			view.setTag(this);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = View.inflate(mcontext, R.layout.goods_item_agent,
					null);
			new ViewHolderAgent(convertView);
		}
        // Declared final so the click listener below can read tv_add when it fires.
        final ViewHolderAgent holder = (ViewHolderAgent) convertView.getTag();
		holder.iv_goods_imgurl.setVisibility(View.VISIBLE);
		String img_url = WebVar.getImgeUrl(mcontext, mgoods.get(position).goods_image);
		bUtils.display(holder.iv_goods_imgurl, img_url);
		holder.tv_goods_commission.setText("佣金 "
				+ mgoods.get(position).goods_commission + "元");
		holder.tv_goods_desc.setText(mgoods.get(position).goods_name);
		holder.tv_goods_price.setText(mgoods.get(position).goods_price);
		String goodstime = TimeUtil.getStrTime(mgoods.get(position).goods_addtime);
		holder.tv_goods_memo.setText(TimeUtil.friendly_time(goodstime));
		// LAdd's selected state mirrors the item's flag, and the check icon mirrors LAdd and is
		// visible only while selected.
		holder.LAdd.setSelected(mgoods.get(position).selected);
		holder.iv_selected.setSelected(holder.LAdd.isSelected());
		if(holder.LAdd.isSelected()){
			holder.iv_selected.setVisibility(View.VISIBLE);
		}else{
			holder.iv_selected.setVisibility(View.GONE);
		}
		View.OnClickListener l=new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
                      // The branch depends on the label written at the end of the last bind: "上架"
                      // (existed not 1) toggles selection; "已上架" opens the delist confirmation for
                      // the item's id field.
                      if(TextUtils.equals(holder.tv_add.getText(), "上架")){
					       mgoods.get(position).selected=!mgoods.get(position).selected;
					       notifyDataSetChanged();
					       // The clicked view is passed on, either LAdd or iv_selected, since both
					       // share this listener.
					       if(selectBtnClick!=null){selectBtnClick.onselectclick(v);}
                      }else{
                    	  ConfirmDelGoods(mgoods.get(position).id);
                      }
			}
		};
		holder.LAdd.setOnClickListener(l);
		holder.iv_selected.setOnClickListener(l);
		
		holder.LShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without shop info the click does nothing; the ShareGoods carries only the five
				// fields copied below.
				if (shopinfo != null) {
					ShareGoods sg= new ShareGoods();
					sg.goods_id =getItem(position).goods_id;
					sg.goods_name = getItem(position).goods_name;
					sg.goods_commission=getItem(position).goods_commission;
					sg.goods_image = getItem(position).goods_image;
					sg.goods_price = getItem(position).goods_price;
	                shareUtils.ShareGoods(shopinfo, "0", null, sg);
				}
			}
		});
		
		holder.tv_conllect.setText("收藏:"+mgoods.get(position).goods_collect);
		// existed equal to 1 gives a grey label with the plain shopping icon; any other value
		// gives a red label with the red icon.
		if(mgoods.get(position).existed==1){
			holder.tv_add.setTextColor(Color.rgb(155, 155, 155));
			holder.tv_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shopping, 0, 0, 0);
			holder.tv_add.setText("已上架");
		}else{
			holder.tv_add.setTextColor(Color.rgb(255, 71, 119));
			holder.tv_add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shopping_red, 0, 0, 0);
			holder.tv_add.setText("上架");
		}
		return convertView;
	}

	/**
	 * Shows a warning dialog; cancel only dismisses it, while confirm dismisses it and then calls
	 * ondel with the given id if a listener is set.
	 */
	private void ConfirmDelGoods(final String id) {
		new SweetAlertDialog(mcontext, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("温馨提示").setContentText("您确定下架该商品吗?")
				.setConfirmText("确定")
				.setCancelText("取消")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				})
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(
									SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								if(selectBtnClick!=null){ selectBtnClick.ondel(id); }	
							}
						}).show();
	}
	
}
