/*
 * Inflates the second guide page. initView fades its image in over 1000 ms and is not called from
 * the constructor, so the animation runs only when GuideActivity selects page 1.
 */
package com.brivivel.fenhong.microshop.View.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.R;

public class Guide_2 {
	
	private Context mContext;
	private View view;
	private ImageView imageView1;
	
	public Guide_2(Context context){
		mContext=context;
		view=View.inflate(mContext, R.layout.layout_guide_2, null);
		FindViewByID();
	}
	
	private void FindViewByID() {
		imageView1=(ImageView) view.findViewById(R.id.imageView1);
	}

	public void initView(){
		YoYo.with(Techniques.FadeIn)
		.duration(1000)
		.playOn(imageView1);
	}

	public View getView(){
		return view;
		
	}


}
