/*
 * Wraps the shop guide overlay view. It fixes the top spacer at zero width and 110 raw pixels
 * high, and the first tap anywhere on the overlay hides it for good.
 */
package com.brivivel.fenhong.microshop.View.guide;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivivel.fenhong.microshop.R;

/**
 * 店铺引导界面，点击后隐藏
 */

public class CopyShop_Guide {
	
	
	public View view;
	ImageView iv_guide_shop;
	LinearLayout vtop;
	
	public CopyShop_Guide(View v) {
		this.view=v;
		FindViewByID();
		// These sizes are raw pixels, not dp, so the spacer's apparent height varies with screen
		// density.
		LinearLayout.LayoutParams topParams=new LinearLayout.LayoutParams(0, 110);
		vtop.setLayoutParams(topParams);		
		view.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Click();
			}
		});
		
	
	}
	
	
	public void FindViewByID(){

		vtop=(LinearLayout) view.findViewById(R.id.vtop);
		iv_guide_shop=(ImageView) view.findViewById(R.id.iv_guide_shop);
		
	}
	
	public void Click(){
		// GONE also removes the overlay from layout, and nothing here makes it visible again.
		view.setVisibility(View.GONE);
	}

}
