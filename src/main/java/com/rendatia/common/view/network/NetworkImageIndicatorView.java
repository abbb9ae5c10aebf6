/*
 * Builds the pages of an image indicator from a list of URLs, one WebImageView per URL loaded
 * through NetworkApp's image loader; the scale type and default image are read only while pages
 * are built, so set them before calling setupLayoutByImageUrl.
 */
package com.rendatia.common.view.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rendatia.common.view.ImageIndicatorView;
import com.android.http.WebImageView;
import com.app.library.common.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络图片轮换动画指示控件
 * 默认采用ImageView.ScaleType.FIT_XY绘制,可以调用setScaleType方法修改
 * 默认显示默认图为应用程序默认图,可以调用setDefaultImage方法修改<br>
 */
public class NetworkImageIndicatorView extends ImageIndicatorView{
	/***默认图***/
	private int DefaultImageResId=R.drawable.ic_launcher;
	
	/***裁剪方式***/
	private ImageView.ScaleType scaletype=ImageView.ScaleType.FIT_XY;
	
	public NetworkImageIndicatorView(Context context) {
		super(context);
	}
	
	public NetworkImageIndicatorView(Context context,AttributeSet attr){
		super(context,attr);
	}
	
	public void setScaleType(ImageView.ScaleType st){
		scaletype=st;
	}
	
	/**
	 * Pages that are already built keep the old default image.
	 */
	public void setDefaultImage(int defaultImageResId){
		DefaultImageResId=defaultImageResId;
	}
	
	/**
	 * 显示网络图片<br>
	 * @param urlList
	 */
	public void setupLayoutByImageUrl(List<String> urlList){
		// A null list fails fast with NullPointerException instead of being treated as empty.
		if( urlList == null ){
			throw new NullPointerException();
		}
		
		final int len = urlList.size();
		// An empty list leaves viewList and any existing pages untouched.
		if( len > 0 ){
			// Replaces the inherited viewList before adding; for example, three URLs give three
			// WebImageView items passed to addViewItem in list order.
			viewList = new ArrayList<>();
			for(int index=0;index<len;index++){
				WebImageView pageItem = new WebImageView(getContext());
				pageItem.setScaleType(scaletype);
				pageItem.setDefaultImageResId(DefaultImageResId);
				pageItem.setImageUrl(urlList.get(index), NetworkApp.getImageLoader());
				addViewItem(pageItem);
			}
		}
	}
	
}
