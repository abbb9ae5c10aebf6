/*
 * Shows another member's profile and shop and lets the viewer follow or befriend them, drop the
 * relation, chat, or browse their shop. It is launched with the member's search result in the
 * intent extra "VAL". init parses that extra and calls initView, which draws the search data and
 * starts getShoper. A successful getShoper reply starts getRelation and fills shoper, which
 * RefreshView renders. The relation code kept in rel decides whether the add button or the friend
 * block and popup menu show; setRelation and delRelation change it on the server and update those
 * views.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xg.XgMsgUtil;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.SearchFriend;
import com.brivivel.fenhong.microshop.Model.Shoper;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.webservice.WebVar;
import com.brilelia.toolkits.widgets.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class FriendDetailActivity extends BaseActivity {
	private SearchFriend sfriend;
	private Shoper shoper;
	@ViewInject(parentId=R.id.comtop,value=R.id.backBtn) ImageView backBtn;
	@ViewInject(parentId=R.id.comtop,value=R.id.headTV) TextView headTV;
	@ViewInject(parentId=R.id.comtop,value=R.id.comment) ImageView comment;
	@ViewInject(R.id.IV_Shop_Banner) ImageView IV_Shop_Banner;
	@ViewInject(R.id.RBanner) RelativeLayout RBanner;
	@ViewInject(R.id.LImgHold) LinearLayout LImgHold;
	@ViewInject(R.id.vintro) View vintro;
	@ViewInject(R.id.LAddFriend) LinearLayout LAddFriend;
	@ViewInject(R.id.LFriend) LinearLayout LFriend;
	
	@ViewInject(R.id.tv_shopgoods_count) TextView tv_shopgoods_count;
	@ViewInject(R.id.tv_active_index) TextView tv_active_index;
	@ViewInject(R.id.tv_fans_count) TextView tv_fans_count;
	@ViewInject(parentId=R.id.vintro,value=R.id.tv_shopscope) TextView tv_shopscope;
	@ViewInject(parentId=R.id.vintro,value=R.id.tv_shopname) TextView tv_shopname;
	@ViewInject(parentId=R.id.vintro,value=R.id.profile_image) CircleImageView profile_image;
	@OnClick(parentId=R.id.comtop,value={R.id.backBtn,R.id.comment})
	public void onbackBtn(View view){
		switch(view.getId()){
		case R.id.backBtn:
			finish();
			break;
			
		case R.id.comment://菜单键
			baseFunc.ShowPopUpMenu(getWebMenu(), comment, true);
			break;	
		}
	}
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_friendetail);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		// finish() does not return, so parsing and initView still run on the closing activity.
		if(uname_notExisit){
			baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
			baseFunc.GOTOActivity(MemberinfoActivity.class);
			this.finish();
		}
		try {
		    // The extra "VAL" holds a ComWebEntity whose id field is itself a JSON SearchFriend.
		    // Any parse failure, including a missing extra, gives an empty SearchFriend so
		    // initView can still run.
		    ComWebEntity entity=new Gson().fromJson(getIntent().getExtras().getString("VAL"),ComWebEntity.class);
		    sfriend=new Gson().fromJson(entity.id, SearchFriend.class);
		} catch (Exception e) {
			sfriend=new SearchFriend();
		}
		initView();
	}
	@OnClick({R.id.vintro,R.id.LImgHold,R.id.LAddFriend,R.id.Lsendmsg,R.id.Lexplore_shop})
	public void onViewClick(View v){
		switch(v.getId()){
		case R.id.vintro:
		    // Every branch first checks shoper and its member_id, so taps do nothing until
		    // getShoper has returned a shop with a member.
		    if(shoper!=null&&shoper.member_id!=null)
		    BaseLib.GOTOActivity(mContext, FriendinfoActivity.class, new Gson().toJson(shoper));
			break;
		case R.id.LImgHold:
		     // LImgHold and Lexplore_shop open the same ComWeb page for the shop, passing the
		     // viewer's member id and getVid() into the shop URL.
		     if(shoper!=null&&shoper.member_id!=null){
		    ComWebEntity entity=new ComWebEntity();
            String shop_url=WebVar.getShopUrl(shoper.shop_id,user.member_id,getVid(), "0");
		    entity.url=shop_url;
		    entity.title="店铺一览";
		    entity.id=shoper.member_id;
		    BaseLib.GOTOActivity(mContext, ComWeb.class, new Gson().toJson(entity));
		     }
			break;
			
		case R.id.LAddFriend:
		    if(shoper!=null&&shoper.member_id!=null)
		    setRelation();
			break;
		case R.id.Lsendmsg:
			if(shoper!=null&&shoper.member_id!=null){
			 ComWebEntity entity=new ComWebEntity();			
			 entity.title=shoper.member_name;
			 entity.id=shoper.member_id;
			 BaseLib.GOTOActivity(mContext, ChatActivity.class, new Gson().toJson(entity)); 
			}
			break;
		case R.id.Lexplore_shop:
		     if(shoper!=null&&shoper.member_id!=null){
		    ComWebEntity entity=new ComWebEntity();
            String shop_url=WebVar.getShopUrl(shoper.shop_id,user.member_id,getVid(), "0");
		    entity.url=shop_url;
		    entity.title="店铺一览";
		    entity.id=shoper.member_id;
		    BaseLib.GOTOActivity(mContext, ComWeb.class, new Gson().toJson(entity));
		     }
			break;
		}
	}
	private void initView(){
		// The menu stays hidden until the relation shows a friend state.
		comment.setVisibility(View.INVISIBLE);
		headTV.setText("个人资料");
		// The avatar from the search result is shown only if it matches as a web URL; otherwise a
		// default portrait loads. RefreshView later replaces it with the shop logo.
		if(sfriend.member_avatar!=null&&Patterns.WEB_URL.matcher(sfriend.member_avatar).matches())
			bUtils.display(profile_image, sfriend.member_avatar);
		else
			bUtils.display(profile_image, "http://www.shop.example/data/upload/shop/common/default_user_portrait.gif");//加载头像	
		tv_shopname.setText(sfriend.shop_name);
		tv_shopscope.setText(sfriend.shop_scope);
		final int lwidth=baseFunc.GetScreenResolution(0);
		// The banner keeps a 640:360 ratio at full screen width; for example, a width of 1080
		// gives 1080*360/640 = 607 after integer division.
		int lheight=(lwidth*360)/640;
		ViewGroup.LayoutParams params=IV_Shop_Banner.getLayoutParams();
		params.width=lwidth;
		params.height=lheight;
		IV_Shop_Banner.setLayoutParams(params);
		getShoper();
	}
	/***
	 *个人资料弹窗菜单
	 **/
	private View getWebMenu() {    
		 // Both menu items share one listener, which first dismisses the popup held in
		 // baseFunc.wnd and then branches on the tapped view. Removal goes through a confirm
		 // dialog before delRelation is called.
		 View view=View.inflate(mContext, R.layout.friendtlmenu, null);
		 TextView tv_delf=(TextView)view.findViewById(R.id.tv_delf);
		 TextView tv_moreinfo=(TextView)view.findViewById(R.id.tv_moreinfo);
        View.OnClickListener l=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				baseFunc.wnd.dismiss();
			    switch(v.getId()){
			     case R.id.tv_moreinfo:
			    		if(shoper!=null&&shoper.member_id!=null)
			    			BaseLib.GOTOActivity(mContext, FriendinfoActivity.class, new Gson().toJson(shoper));
			    	break;
			     case R.id.tv_delf:
			        if(shoper!=null&&shoper.member_id!=null){
				    new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
		            .setTitleText("温馨提示")
		            .setContentText("您确定解除关系吗?")
		            .setConfirmText("确定")
		            .setCancelText("取消")
		            .showCancelButton(true)
		            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                @Override
		                public void onClick(SweetAlertDialog sweetAlertDialog) {
		                    sweetAlertDialog.dismiss();
		                }
		            })
		            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                @Override
		                public void onClick(SweetAlertDialog sweetAlertDialog) {
		                    sweetAlertDialog.dismiss();	
		                    delRelation();
		                }
		            })
		            .show();
			        }
			    break;
			 }
			}
        	
        };
        tv_delf.setOnClickListener(l);
        tv_moreinfo.setOnClickListener(l);
		return view;
	}
	private void RefreshView(Shoper s){
		if(s!=null){
			// The logo and the banner each fall back to a default when missing or not a web URL.
			// The name line now shows member_name in place of the search result's shop name.
			if(s.shop_logo!=null&&Patterns.WEB_URL.matcher(s.shop_logo).matches())
				bUtils.display(profile_image, s.shop_logo);
			else
				bUtils.display(profile_image, "http://www.shop.example/data/upload/shop/common/default_user_portrait.gif");
			if(s.shop_banner!=null&&Patterns.WEB_URL.matcher(s.shop_banner).matches())
			{
				bUtils.display(IV_Shop_Banner, s.shop_banner);
			}
			else
				IV_Shop_Banner.setImageResource(R.drawable.default_banner);
			tv_shopname.setText(s.member_name);
			tv_shopscope.setText(s.shop_scope);
			tv_active_index.setText(s.visit_count);
			tv_fans_count.setText(s.collect_count);
			tv_shopgoods_count.setText(s.goods_num);

			// Each goods image becomes a 50dp square thumbnail appended to LImgHold. A failing
			// item is skipped via continue, and a null goods list is swallowed by the outer catch.
			try{
			   List<Shoper.ShoperGoods> arr=s.goods;
			   for(int i=0;i<arr.size();i++){
				   try{
					    Shoper.ShoperGoods goods=arr.get(i);
					    ImageView img=new ImageView(mContext);
					    img.setPadding(5, 0, 0, 0);
					    ViewGroup.LayoutParams param=new ViewGroup.LayoutParams(BaseLib.dp2px(mContext, 50),BaseLib.dp2px(mContext, 50));
					    img.setLayoutParams(param);
					    bUtils.display(img, goods.goods_image);
						LImgHold.addView(img);
				   }catch(Exception e)
				   {
					continue;   
				   }
			   }
			}catch(Exception e){}
		}
	}
	private void getShoper(){
	   // The request runs without a progress dialog; onError does nothing, so the page stays as
	   // initView drew it.
	   this.baseBO.getShoper(sfriend.member_id)
	    .setShowDlg(false)
	    .setCallBack(new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void onSuccess(String result) {
				try{
						// The relation query starts on any successful reply, before the body is
						// parsed and even when error is not "0"; shoper is set only when error is
						// "0".
						getRelation();
			       JSONObject json=new JSONObject(result);
				   String res=json.getString("result");
			    final String err=json.getString("error");
			    if(TextUtils.equals("0", err)){
					shoper=new Gson().fromJson(res, Shoper.class);
					RefreshView(shoper);
			    }
				}catch(Exception e){Log.e("Shoper",e.getMessage());}
			}
			@Override
			public void onError(String msg) {
			}
		}).invokeByGET();	
	}
	/**
	 * Last known relation code, starting at "0". getRelation stores the server's value,
	 * setRelation and delRelation overwrite it with their results, and setRelation sends it back
	 * to the server.
	 */
	private String rel="0";
	private void getRelation(){
		String rid=sfriend.member_id;
		if(rid!=null)
		this.baseBO.getRelation(user.member_id,rid)
		 .setShowDlg(false)
		 .setCallBack(new WebServiceUtil.WebServiceCallBack(){
			@Override
			public void onSuccess(String result) {
				try{
				   JSONObject json=new JSONObject(result);
				   String res=json.getString("result");
			 final String err=json.getString("error");
			if(TextUtils.equals("0", err)){
				// Nothing is shown when viewers open their own profile. Codes "1" and "3" count as
				// an existing relation and reveal the friend block and menu; any other code
				// reveals the add button. Any exception in this block is caught and leaves both
				// blocks hidden.
				if(!user.member_id.equals(shoper.member_id)){
					rel=res;
				if(!"1".equals(res)&&!"3".equals(res)){
					 LAddFriend.setVisibility(View.VISIBLE);
				}else{
					 LFriend.setVisibility(View.VISIBLE);
					comment.setVisibility(View.VISIBLE);//菜单键
				}
				}}
				}catch(Exception e){
					
				}
			}
			@Override
			public void onError(String msg) {
			}
		 }).invokeByGET();
	}
	private void setRelation(){
	// The request POSTs the current rel along with both members' ids and names and the viewer's
	// token.
	this.baseBO.setRelation(user.member_id,shoper.member_id,rel,user.member_name,shoper.member_name,user.token)
	.setCallBack(new WebServiceUtil.WebServiceCallBack(){
		@Override
		public void onSuccess(String result) {
			try{
				JSONObject json=new JSONObject(result);
		        String res=json.getString("result");
		  final String err=json.getString("error");	
		        if(TextUtils.equals("0", err)){
					// Result "1" means the viewer now follows, "3" means they are now friends. Any
					// reply with error "0", including another result code, sends the notification,
					// shows the friend block and menu, and reloads the app's friend list.
					if("1".equals(res)){
						baseFunc.ShowMsgST("你已经成功关注对方");
						rel="1";
					}
					if("3".equals(res)){
						baseFunc.ShowMsgST("你们已经成为好友了");
						rel="3";
					}
						sendAddfNotification();//发送自定义信息通知对方
						LFriend.setVisibility(View.VISIBLE);
						LAddFriend.setVisibility(View.GONE);
						comment.setVisibility(View.VISIBLE);//菜单键
						fhapp.getFriends(mContext);
				}else{
					   // A rejected token is cleared in the stored user and the activity closes.
					   // If that save throws, finish is skipped and the activity stays open.
					   if("invalid_token".equals(err)|| "outdate_token".equals(err)){
							baseFunc.ShowMsgST("密钥已失效,请重新登录");
						     try{
							 user.token=null;
							 db.update(user);
							 finish();
						    }catch(Exception e){
						   }  
					  }else baseFunc.ShowMsgST("请求失败");
				}
			}catch(Exception e){ baseFunc.ShowMsgST("请求失败");}
		}
		@Override
		public void onError(String msg) {
			baseFunc.ShowMsgST("请求失败");
		}
	   }).invokeByPOST();
	}
	private void delRelation(){
		baseBO.delRelation(user.member_id,shoper.member_id,user.token)
		.setCallBack(new WebServiceUtil.WebServiceCallBack(){
			@Override
			public void onSuccess(String result) {
				try{
				   JSONObject json=new JSONObject(result);
				   String res=json.getString("result");	
			 final String err=json.getString("error");
			if(TextUtils.equals("0", err)){
				// Result "0" means the viewer no longer follows, "2" means the friendship ended.
				// Either way the page reverts to the add button, hides the menu and reloads the
				// friend list.
				if("0".equals(res)){
					baseFunc.ShowMsgST("成功取消关注");
					rel="0";
				}
				if("2".equals(res)){
					baseFunc.ShowMsgST("成功解除好友关系");
					rel="2";
				}
					LFriend.setVisibility(View.GONE);
					LAddFriend.setVisibility(View.VISIBLE);
					comment.setVisibility(View.GONE);//菜单键
					fhapp.getFriends(mContext);
				}
			else{ 	
				   if("invalid_token".equals(err)|| "outdate_token".equals(err)){
						baseFunc.ShowMsgST("密钥已失效,请重新登录");
					  try{
						user.token=null;
						db.update(user);
				        finish();
				    }catch(Exception e){
				   }	
				}else baseFunc.ShowMsgST("请求失败");
		}}catch(Exception e){ baseFunc.ShowMsgST("请求失败");}
			}
			@Override
			public void onError(String msg) {
				baseFunc.ShowMsgST("请求失败");
			}
			}).invokeByPOST();
	}
	private void sendAddfNotification() {
		// Pushes a chat-titled message to the viewed member through XgMsgUtil, carrying the
		// sender's id and name as keys; the avatar key also carries the member id. The time key is
		// in whole seconds, so 12345 ms becomes "12".
		String content = "天气这么好,不如我们来聊聊人生,谈谈理想.\n你好,我是"+user.member_name+".做个朋友吧。";
		XgMsgUtil  xgUtil=new XgMsgUtil(false);
		xgUtil.setTitle("聊天信息");
		xgUtil.setContent(content);
		xgUtil.putKeyValue("token","android_message");
		xgUtil.putKeyValue("time",Long.toString(System.currentTimeMillis()/1000));
		xgUtil.putKeyValue("avatar", user.member_id);
		xgUtil.putKeyValue("from_mid", user.member_id);
		xgUtil.putKeyValue("from_name", user.member_name);
		xgUtil.setCallBack(new XgMsgUtil.XgMsgCallBack(){
			@Override
			public void onSuccess() {
				
			}
			@Override
			public void onError(String err) {
			
			}});
		// The target is sfriend.member_id from the launching intent, not shoper.
		xgUtil.pushmsg2Singleaccount(sfriend.member_id);
	}
}
