/*
 * Inflates the first guide page and fades in its image over 1700 ms. The animation plays once when
 * the page is built, and again whenever GuideActivity selects page 0.
 */
package com.brivivel.fenhong.microshop.View.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.R;
import com.brilelia.libs.BaseFunc;

public class Guide_1 {

	public BaseFunc baseFunc;

	private View view;
	private ImageView imageView1;

	private Context mContext;

	
	
	public Guide_1(Context context) {
		mContext=context;
		baseFunc=new BaseFunc(mContext);
		
		view=View.inflate(mContext, R.layout.layout_guide_1, null);
		
		FindViewByID();
		// Played at construction because ViewPager does not report the initial page as selected,
		// so page 0 would otherwise never animate.
		initView();

	}

	/**
	 * 实例化
	 */
	private void FindViewByID() {
		imageView1=(ImageView) view.findViewById(R.id.imageView1);
	}
	public void initView(){
		YoYo.with(Techniques.FadeIn)
		.duration(1700)
		.playOn(imageView1);
	}
	
	public View getView(){
		return view;
	}


}
