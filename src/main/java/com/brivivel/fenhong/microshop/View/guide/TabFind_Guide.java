/*
 * Sets up the discovery-tab guide overlay. It sizes the top spacer to 200 raw pixels and places
 * the shop hint about a third of the way across the screen. A tap anywhere on the overlay hides
 * it.
 */
package com.brivivel.fenhong.microshop.View.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivivel.fenhong.microshop.R;
import com.brilelia.libs.BaseFunc;

/**
 * 发现页引导界面
 */

public class TabFind_Guide {
	
	
	public View view;
	ImageView iv_guide_shop;
	LinearLayout vtop;
	private Context mContext;
	private BaseFunc baseFunc;
	
	public TabFind_Guide(Context context,View v) {
		mContext=context;
		baseFunc=new BaseFunc(mContext);
		this.view=v;
		FindViewByID();
		// The value from GetScreenResolution(0) is used as the screen width for the margin below.
		int lwidth=baseFunc.GetScreenResolution(0);
		LinearLayout.LayoutParams topParams=new LinearLayout.LayoutParams(0, 200);
		vtop.setLayoutParams(topParams);		
		view.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Click();
			}
		});
		
		LinearLayout.LayoutParams shopParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// For example, a width of 1080 gives 1080/3+10 = 370 px of left margin.
		shopParams.leftMargin=lwidth/3+10;
		iv_guide_shop.setLayoutParams(shopParams);
	
	}
	
	
	public void FindViewByID(){

		vtop=(LinearLayout) view.findViewById(R.id.vtop);
		iv_guide_shop=(ImageView) view.findViewById(R.id.iv_guide_shop);
		
	}
	
	public void Click(){
		view.setVisibility(View.GONE);
	}

}
