/*
 * Binds a list of shop template records to list rows. Each row layout is inflated once and its
 * child views are cached in a holder stored as the view's tag. On every bind the row gets the shop
 * name and scope, a banner frame sized to the screen width, banner and logo images loaded through
 * BitmapUtils with fallback drawables, and a fade animation whose direction follows the pulldown
 * flag. Neither setList nor addList refreshes the list, so the caller must notify the adapter
 * afterwards.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.Model.Shoptpl;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺模板列表Adapter
 */
public class TplAdapter extends BaseAdapter{
	
	private List<Shoptpl> list=new ArrayList<>();
	private Context mContext;
	private BitmapUtils bUtils;
	private BaseFunc baseFunc;
	/**
	 * Display configs built in the constructor, so a failed load shows the default portrait for
	 * logos and the default banner for banners.
	 */
	private BitmapDisplayConfig configlogo,configbanner;
	/**
	 * Picks the row animation in getView: true, the default, plays FadeInUp and false plays
	 * FadeInDown.
	 */
	private Boolean pulldown=true;
	
	public TplAdapter(Context context) {
		mContext = context;
		bUtils=new BitmapUtils(mContext);
		baseFunc=new BaseFunc(mContext);
		configlogo=new BitmapDisplayConfig();
		configbanner=new BitmapDisplayConfig();
		configlogo.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.default_user_portrait));
		configbanner.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.default_banner));
	}
	
	public void setList(List<Shoptpl> lst){
		// Keeps the caller's list object itself, so a later addList appends into that same
		// caller-owned list.
		this.list=lst;
	}
	
	public void addList(List<Shoptpl> lst){
		// Appends to whatever list is current; this throws if setList was given a list that does
		// not support addAll.
		list.addAll(lst);
	}

	@Override
	public int getCount() {
		return list.size();
	}
	public void setPullDown(Boolean flag){
		pulldown=flag;
	}
	@Override
	public Shoptpl getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null){
			convertView=View.inflate(mContext, R.layout.seedshopitem, null);
			// The holder's constructor stores itself as the view's tag, which is why the new
			// instance is not kept here.
			new ViewHolder(convertView);
		}
		ViewHolder holder=(ViewHolder) convertView.getTag();
		String banner=list.get(position).shop_banner;
		String logo=list.get(position).shop_logo;
		holder.tv_shopname.setText(list.get(position).shop_name);
		holder.tv_shopscope.setText(list.get(position).shop_scope);
		
		int lwidth=baseFunc.GetScreenResolution(0);
		// Height follows the default banner aspect ratio; multiplying before dividing keeps
		// integer math from truncating the ratio to zero first.
		int lheight=lwidth*BaseVar.DEFAULTBANNER_H/BaseVar.DEFAULTBANNER_W;
		
		holder.LGrp.setLayoutParams(new FrameLayout.LayoutParams(lwidth, lheight));
		
		// A null or non-URL banner clears the image, because a recycled row may still hold the
		// previous row's bitmap, and then shows the default banner as the background.
		if (banner==null||!Patterns.WEB_URL.matcher(banner).matches())
		{
			holder.iv_banner.setImageDrawable(null);
			holder.iv_banner.setBackgroundResource(R.drawable.default_banner);
		}
		else
			bUtils.display(holder.iv_banner, banner,configbanner);
		
		if (logo==null||!Patterns.WEB_URL.matcher(logo).matches())
		{
			// A logo that is not a full web URL is treated as a stored file name and appended to
			// the upload path before loading.
			logo="http://img.example/data/upload/shop/store/"+logo;
			bUtils.display(holder.profile_image, logo,configlogo);
		}
		else
			bUtils.display(holder.profile_image, logo,configlogo);
		
		// Runs on every bind, so rows animate again each time they are recycled while scrolling.
		if (pulldown)
			YoYo.with(Techniques.FadeInUp).duration(1000).playOn(convertView);
		else
			YoYo.with(Techniques.FadeInDown).duration(1000).playOn(convertView);
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so getView avoids repeated findViewById calls; it is reached
	 * through the row view's tag.
	 */
	public class ViewHolder {
		
		public FrameLayout LGrp;
		public CircleImageView profile_image;
		public TextView tv_shopname;
		public ImageView iv_honor_star,iv_honor_vip;//等级
		public ImageView iv_banner;
		public TextView tv_shopscope;
		public ViewHolder(View v) {
			LGrp=(FrameLayout) v.findViewById(R.id.LGrp);
			profile_image=(CircleImageView) v.findViewById(R.id.profile_image);
			tv_shopname=(TextView) v.findViewById(R.id.tv_shopname);
			iv_honor_star=(ImageView) v.findViewById(R.id.iv_honor_star);
			iv_honor_vip=(ImageView) v.findViewById(R.id.iv_honor_vip);
			iv_banner=(ImageView) v.findViewById(R.id.iv_banner);
			tv_shopscope=(TextView) v.findViewById(R.id.tv_shopscope);
			v.setTag(this);
		}
	}

}
