/*
 * Binds HotGoods items to rows of the hotgoodsitem layout as a ranked list, with rank badges on
 * the first three rows plus image, name, price, commission and collect count. Row buttons report
 * through CallBack: share sends the position, add sends the position when the item is not yet
 * listed, and delist goes through a confirmation dialog before ondel gets the item id. The add
 * label and its colours are set from the item's existed flag on each bind, and the click handler
 * reads that label to choose the branch.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.Model.HotGoods;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class HotGoodsAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount is 0 before setList; setList swaps in the caller's list by
	 * reference without a redraw.
	 */
	private List<HotGoods> list = new ArrayList<HotGoods>();
	/**
	 * Null until setCallBack; clicks then do nothing apart from opening the delist dialog, whose
	 * confirm also does nothing.
	 */
	private CallBack cb;
	private BitmapUtils bUtils;
	private Context mContext;
	/**
	 * Badge drawables for ranks one to three, chosen by row position in getView.
	 */
	private static final int hot_1=R.drawable.hot_no1;
	private static final int hot_2=R.drawable.hot_no2;
	private static final int hot_3=R.drawable.hot_no3;
	public HotGoodsAdapter(Context c){
		mContext=c;
		bUtils = new BitmapUtils(mContext);
		bUtils.configDefaultLoadFailedImage(R.drawable.photo_not_avaiable);
	}
	
	public void setList(List<HotGoods> lst) {
		list = lst;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HotGoods getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(mContext, R.layout.hotgoodsitem, null);
			new ViewHolder(convertView);
		}
		final ViewHolder holder=(ViewHolder)convertView.getTag();
		String imgUrl=list.get(position).goods_image;
		String commissions=list.get(position).goods_commission;
		// A missing commission is shown as "0", giving "佣金 0元".
		if(commissions==null){ commissions="0";}
		// Rows from position 3 on hide the badge with INVISIBLE, which keeps its space in the
		// layout. The top three set VISIBLE explicitly because a recycled row may have been hidden
		// before.
		if (position>2){
			holder.iv_hot.setVisibility(View.INVISIBLE);
		}else{
			holder.iv_hot.setVisibility(View.VISIBLE);
			switch (position) {
			case 0:
				holder.iv_hot.setImageResource(hot_1);
				break;
			case 1:
				holder.iv_hot.setImageResource(hot_2);
				break;
			case 2:
				holder.iv_hot.setImageResource(hot_3);
				break;
			default:
				break;
			}
		}
		// An image load starts only for a non-null value that matches the web URL pattern.
		// Otherwise display is not called and the view is emptied.
		if((imgUrl!=null) && Patterns.WEB_URL.matcher(imgUrl).matches()){			
			bUtils.display(holder.iv_goods_imgurl, imgUrl);
		}else{
			holder.iv_goods_imgurl.setImageDrawable(null);
		}
		holder.tv_goods_desc.setText(list.get(position).goods_name);
		holder.tv_goods_price.setText(list.get(position).goods_price);
		holder.tv_goods_commission.setText("佣金 "+commissions+"元");
		holder.tv_conllect.setText("收藏:"+list.get(position).goods_collect);
		// Created on each bind so position refers to the row being drawn, not the row a recycled
		// view was first built for.
		View.OnClickListener l=new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				switch (v.getId()) {
				case R.id.LShare:
					if(cb!=null){cb.onShare(position);}
					break;
				case R.id.LAdd:
					// The label is the one written at the end of the last bind, so existed decides
					// the branch: "上架" (existed not 1) calls onAdd, while "已上架" asks to delist.
					if(TextUtils.equals(holder.tv_add.getText(), "上架")){
						if(cb!=null){cb.onAdd(position);}
					}else{
						// The item's id field reaches ondel only if the dialog is confirmed.
						ConfirmDelGoods(list.get(position).id);
					}				
					break;
				}
			}
		};
		holder.LAdd.setOnClickListener(l);
		holder.LShare.setOnClickListener(l);
		// existed equal to 1 marks the item as already listed, with grey text and the plain icon;
		// otherwise the text is red with the red icon.
		if(list.get(position).existed==1){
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
	 * Cancel only dismisses; confirm dismisses and then passes id to ondel when a callback is set.
	 */
	private void ConfirmDelGoods(final String id) {
		new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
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
								if(cb!=null){cb.ondel(id);}
							}
						}).show();
	}

	public void setCallBack(CallBack cb){
		this.cb=cb;
	}
	public interface CallBack{
		void onShare(int pos);
		void onAdd(int pos);
		void ondel(String id);
	}
	/**
	 * The constructor stores the holder as the view's tag, which getView reads back for recycled
	 * rows.
	 */
	public class ViewHolder{
		public ImageView iv_hot;
		public ImageView iv_goods_imgurl;
		public TextView tv_goods_desc;
		public TextView tv_goods_price;
		public TextView tv_goods_commission;
		public TextView tv_goods_memo;
		public TextView tv_share;
		public LinearLayout LShare;
		public TextView tv_conllect;
		public LinearLayout LConllect;
		public LinearLayout LAdd;
		public TextView tv_add;
		public ViewHolder(View v){
			iv_hot =(ImageView)v.findViewById(R.id.iv_hot);
			iv_goods_imgurl=(ImageView)v.findViewById(R.id.iv_goods_imgurl);
			tv_goods_desc =(TextView)v.findViewById(R.id.tv_goods_desc);
			tv_goods_price =(TextView)v.findViewById(R.id.tv_goods_price);
			tv_goods_commission=(TextView)v.findViewById(R.id.tv_goods_commission);
			tv_goods_memo=(TextView)v.findViewById(R.id.tv_goods_memo);
			tv_share=(TextView)v.findViewById(R.id.tv_share);
			LShare=(LinearLayout)v.findViewById(R.id.LShare);	
			tv_conllect=(TextView)v.findViewById(R.id.tv_conllect);
			LConllect=(LinearLayout)v.findViewById(R.id.LConllect);
			LAdd=(LinearLayout)v.findViewById(R.id.LAdd);
			tv_add=(TextView)v.findViewById(R.id.tv_add);
			v.setTag(this);
		}
	}
	
}
