/*
 * Inflates the fourth guide page. initView drops iv1 in with a bounce over 700 ms, and it runs
 * only when GuideActivity selects page 3, because the constructor does not call it.
 */
package com.brivivel.fenhong.microshop.View.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.R;

public class Guide_4 {
	
	private Context mContext;
	private View view;
	private ImageView iv1;
	
	public Guide_4(Context context){
		mContext=context;
		view=View.inflate(mContext, R.layout.layout_guide_4, null);
		FindViewByID();
	}
	/**
	 * 实例化
	 */
	private void FindViewByID() {
		iv1=(ImageView) view.findViewById(R.id.iv1);
	}
	
	/**
	 * 初始化
	 */
	public void initView(){
		YoYo.with(Techniques.BounceInDown)
		.duration(700)
		.playOn(iv1);
		
	}

	public View getView(){
		return view;
	}

}
