/*
 * Builds the last guide page and closes the guide. Tapping iv3 slides iv1 up over 700 ms while iv2
 * and iv3 fade out over 300 ms. When the slide ends, the hosting activity finishes. The page has
 * no initView, so GuideActivity's page listener has no case for it.
 */
package com.brivivel.fenhong.microshop.View.guide;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.R;
import com.nineoldandroids.animation.Animator;
import com.brilelia.libs.BaseFunc;

public class Guide_5 {
	
	private Context mContext;
	public BaseFunc baseFunc;
	private View view;
	public ImageView iv1;
	public ImageView iv2;
	public ImageView iv3;
	
	public Guide_5(Context context) {
		mContext=context;
		baseFunc=new BaseFunc(mContext);
		view=View.inflate(mContext, R.layout.layout_guide_5, null);
		
		FindViewByID();	
		init();

	}
	/**
	 * 实例化
	 */
	private void FindViewByID() {
		iv1=(ImageView) view.findViewById(R.id.iv1);
		iv2=(ImageView) view.findViewById(R.id.iv2);
		iv3=(ImageView) view.findViewById(R.id.iv3);
	
	}
	/**
	 * 初始化
	 */
	private void init(){
		

		// Only iv3 gets the listener, and the switch below ignores any other id.
		iv3.setOnClickListener(listener);
	}
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * init() attaches it.
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv3:
				YoYo.with(Techniques.SlideOutUp)
				.duration(700)
				.withListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
						// The fades start from the slide's start callback, so both run alongside
						// it; at 300 ms they end well before the 700 ms slide.
						YoYo.with(Techniques.FadeOut)
						.duration(300)
						.playOn(iv2);
						YoYo.with(Techniques.FadeOut)
						.duration(300)
						.playOn(iv3);
						
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {}
					
					// The cast needs the Context given to the constructor to be an Activity, as
					// GuideActivity's mContext is; any other Context throws ClassCastException
					// here.
					@Override
					public void onAnimationEnd(Animator arg0) {
						((Activity) mContext).finish();
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {}
				})
				.playOn(iv1);
				break;
			}
		}
	};
	
	public View getView(){
		return view;
	}

}
