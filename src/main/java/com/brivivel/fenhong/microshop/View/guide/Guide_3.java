/*
 * Inflates the third guide page. initView bounces imageView4 in over 1000 ms, and it runs only
 * when GuideActivity selects page 2, because the constructor does not call it.
 */
package com.brivivel.fenhong.microshop.View.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.R;

public class Guide_3 {
	
	private ImageView imageView4;
	private Context mContext;
	private View view;
	
	
	public Guide_3(Context context){
		mContext=context;
		view=View.inflate(mContext, R.layout.layout_guide_3, null);
		FindViewByID();
	}
	
	
	public void initView(){
		YoYo.with(Techniques.BounceIn)
		.duration(1000)
		.playOn(imageView4);
	}

	/**
	 * 实例化
	 */
	private void FindViewByID(){
		imageView4=(ImageView) view.findViewById(R.id.imageView4);
	}
	
	
	public View getView(){
		return view;
	}
}
