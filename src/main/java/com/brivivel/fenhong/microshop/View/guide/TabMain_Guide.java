/*
 * Sets up the home-tab guide overlay, whose three hints are shown one per tap. The constructor
 * sizes the top spacer to a banner height derived from the screen width plus 120 px, and sets each
 * hint's left margin. Each tap then checks which hint is visible and steps from hotshop to goods
 * to shop, and the tap after that hides the whole overlay.
 */
package com.brivivel.fenhong.microshop.View.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivivel.fenhong.microshop.R;
import com.brilelia.libs.BaseFunc;

/**
 * 首页引导界面，点击依次显示各个提示
 */

public class TabMain_Guide {
	
	
	public View view;
	ImageView iv_guide_goods,iv_guide_shop,iv_guide_hotshop;
	LinearLayout vtop;
	private Context mContext;
	private BaseFunc baseFunc;
	
	public TabMain_Guide(Context context,View v) {
		mContext=context;
		baseFunc=new BaseFunc(mContext);
		this.view=v;
		FindViewByID();
		int lwidth=baseFunc.GetScreenResolution(0);
		// Uses a 640:240 ratio; for example, width 1080 gives 1080*240/640 = 405, so the spacer is
		// 525 px.
		int lheight=lwidth*240/640;
		LinearLayout.LayoutParams topParams=new LinearLayout.LayoutParams(0, lheight+120);
		vtop.setLayoutParams(topParams);		
		view.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Click();
			}
		});
		
		LinearLayout.LayoutParams hotshopParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// With width 1080: 1080/4+30 = 300 px here, and 1080/2+30 = 570 px for the goods hint
		// below.
		hotshopParams.leftMargin=lwidth/4+30;
		iv_guide_hotshop.setLayoutParams(hotshopParams);
		
		LinearLayout.LayoutParams goodsParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		goodsParams.leftMargin=lwidth/2+30;
		iv_guide_goods.setLayoutParams(goodsParams);
		
		LinearLayout.LayoutParams shopParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		shopParams.leftMargin=30;
		iv_guide_shop.setLayoutParams(shopParams);
	
	}
	
	
	public void FindViewByID(){

		vtop=(LinearLayout) view.findViewById(R.id.vtop);
		iv_guide_shop=(ImageView) view.findViewById(R.id.iv_guide_shop);
		iv_guide_goods=(ImageView) view.findViewById(R.id.iv_guide_goods);
		iv_guide_hotshop=(ImageView) view.findViewById(R.id.iv_guide_hotshop);
		
	}
	
	public void Click(){
		// Checks run in order, so only the first visible hint advances per tap. If none of the
		// three is visible, the tap does nothing.
		if (iv_guide_hotshop.getVisibility()==View.VISIBLE){
			iv_guide_hotshop.setVisibility(View.GONE);
			iv_guide_goods.setVisibility(View.VISIBLE);
		}
		else if (iv_guide_goods.getVisibility()==View.VISIBLE){
			iv_guide_goods.setVisibility(View.GONE);
			iv_guide_shop.setVisibility(View.VISIBLE);
		}
		else if (iv_guide_shop.getVisibility()==View.VISIBLE){
			view.setVisibility(View.GONE);
		}
	}

}
