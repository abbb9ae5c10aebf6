/*
 * Builds the message tab's view once, in the constructor: it inflates the layout, looks up the
 * rows and labels, hides the three red-dot badges, wires one shared click listener and applies a
 * typeface. A click on a row opens a screen and logs an analytics event. RefreshView later shows
 * or hides a single badge, picked by index. getView hands the inflated view to whoever hosts the
 * tab.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.R;
import com.brilelia.libs.BaseFunc;
import com.umeng.analytics.MobclickAgent;

public class TabMsg {
	private LinearLayout LNews,LNewsRedDot,LChat,LChatRedDot,LSystem,LSysRedDot,LAddf,LStartChat;
	private Context mContext;
	private View view;
	private TextView tv_news,tv_chat,tv_sys,tv_addf,tv_startchat;
	private BaseFunc baseFunc;
	
	public TabMsg(Context c) {
		mContext=c;
		baseFunc = new BaseFunc(mContext);
		view = View.inflate(mContext, R.layout.tabmsg, null);
		// findViewById must run before initView, because initView dereferences every looked-up row
		// and badge; swapping the two calls would throw a NullPointerException.
		findViewById();
		initView();
	}

	private void findViewById() {
		LNews = (LinearLayout) view.findViewById(R.id.LNews);
		LNewsRedDot = (LinearLayout) view.findViewById(R.id.LNewsRedDot);
		LChat = (LinearLayout) view.findViewById(R.id.LChat);
		LChatRedDot = (LinearLayout) view.findViewById(R.id.LChatRedDot);
		LSystem = (LinearLayout) view.findViewById(R.id.LSystem);
		LSysRedDot = (LinearLayout) view.findViewById(R.id.LSysRedDot);
		LStartChat = (LinearLayout) view.findViewById(R.id.LStartChat);
		LAddf = (LinearLayout) view.findViewById(R.id.LAddf);
		tv_news = (TextView) view.findViewById(R.id.tv_news);
		tv_chat = (TextView) view.findViewById(R.id.tv_chat);
		tv_sys = (TextView) view.findViewById(R.id.tv_sys);
		tv_addf = (TextView) view.findViewById(R.id.tv_addf);
		tv_startchat = (TextView) view.findViewById(R.id.tv_startchat);
	}

	private void initIconFont(){
		
		// Each of the five labels gets whatever typeface BaseLib.setTypeFace supplies for this
		// context.
		BaseLib.setTypeFace(tv_news, mContext);
		BaseLib.setTypeFace(tv_chat, mContext);
		BaseLib.setTypeFace(tv_sys, mContext);
		BaseLib.setTypeFace(tv_addf, mContext);
		BaseLib.setTypeFace(tv_startchat, mContext);
	}
	
	/**
	 * All five rows share this listener, which dispatches on the clicked view's id, navigates,
	 * then logs an analytics event whose id suffix tells the rows apart; an unknown id falls
	 * through to default and does nothing.
	 */
	private View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			
			case R.id.LNews://消息动态
				// The news and chat rows both open MsgCenter and differ only in the string
				// argument, "0" versus "1".
				BaseLib.gotoActivity(mContext, MsgCenter.class, "0");
				MobclickAgent.onEvent(mContext, "evt003-1");
				break;
				
			case R.id.LChat://聊天信息
				BaseLib.gotoActivity(mContext, MsgCenter.class, "1");
				MobclickAgent.onEvent(mContext, "evt003-2");
				break;
				
			case R.id.LSystem://系统通知
				baseFunc.GOTOActivity(UpdateActivity.class);
				MobclickAgent.onEvent(mContext, "evt003-3");
				break;
				
			case R.id.LAddf://添加好友
				BaseLib.GotoActivity(mContext, AddFriendActivity.class);
				MobclickAgent.onEvent(mContext, "evt003-4");
				break;
				
			case R.id.LStartChat://发起聊天
				baseFunc.GOTOActivity(FriendListActivity.class);
				MobclickAgent.onEvent(mContext, "evt003-5");
				break;
				
			default:
				break;
			}

		}
	};
	
	
	public void initView() {
		// Badges start INVISIBLE rather than GONE, so they keep their space and the rows do not
		// shift when a badge is later shown.
		LNewsRedDot.setVisibility(View.INVISIBLE);
		LChatRedDot.setVisibility(View.INVISIBLE);
		LSysRedDot.setVisibility(View.INVISIBLE);
		LNews.setOnClickListener(l);
		LChat.setOnClickListener(l);
		LSystem.setOnClickListener(l);
		LStartChat.setOnClickListener(l);
		LAddf.setOnClickListener(l);
		initIconFont();
	}
	
	/**
	 * Index 0 is the news badge, 1 chat and 2 system; any other index changes nothing. flag is a
	 * boxed Boolean, so passing null throws on unboxing. For example, RefreshView(1, true) shows
	 * the chat dot.
	 */
	public void RefreshView(int index,Boolean flag){
		switch (index) {
		case 0:
			LNewsRedDot.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
			break;
		case 1:
			LChatRedDot.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
			break;
		case 2:
			LSysRedDot.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
			break;
		}
		
	}
	
	public View getView(){
		return view;
	}
	
}
