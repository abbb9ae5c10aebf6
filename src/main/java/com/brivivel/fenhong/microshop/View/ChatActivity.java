/*
 * Shows a one-to-one chat with the partner whose id and title arrive as JSON in the "VAL" extra,
 * reading history from the local database and sending through ChatMessageAdapter. init builds the
 * screen, stores the activity in fhapp.chatactivity and calls initView, which clears the partner's
 * new-message flag, loads stored messages and wires the adapter and InputMsgPnl callbacks.
 * RevceiveAmsg reloads the list when a message from the open partner arrives, and finish drops the
 * fhapp reference again. Deleting one or all messages goes through a confirm dialog that removes
 * database rows before adapter rows.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.BaseUI.BaseFragmentActivity;
import com.brivivel.fenhong.microshop.Model.ChatMessage;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.Friends;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.ChatMessageAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.widgets.ActionSheet;
import com.brilelia.toolkits.widgets.PullableView.PullRefreshListener;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseFragmentActivity{

	@ViewInject(R.id.PnlBot)
	LinearLayout PnlBot;
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;
	@ViewInject(value = R.id.comment, parentId = R.id.comtop)
	ImageView comment;
	@ViewInject(value = R.id.headTV, parentId = R.id.comtop)
	TextView headTV;
	
	private String cur_to_id="328386";
	private String cur_to_name="guest";

	private InputMsgPnl pnl;

	private ComWebEntity entity;
	private List<ChatMessage> list=new ArrayList<ChatMessage>();
	private ChatMessageAdapter adapter;
	private String mPageName="聊天界面";
	
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_chat);
		fhapp.AddActivity(this);
		// Holds this screen in the app object until finish sets it back to null.
		fhapp.chatactivity=this;
		ViewUtils.inject(this);

		if (uname_notExisit) {
			baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
			baseFunc.GOTOActivity(MemberinfoActivity.class);
			finish();
		}
		initView();
	}


	private void initView() {
		
		try {
			// Any failure here, including a missing extras bundle or bad JSON, falls back to an
			// empty ComWebEntity, so the fields below are read from that instead.
			String val = getIntent().getExtras().getString("VAL");
			entity = new Gson().fromJson(val, ComWebEntity.class);
		} catch (Exception e) {
			entity = new ComWebEntity();
		}
		cur_to_id=entity.id;
		cur_to_name=entity.title;
		// Marks the partner's Friends row as read; any error in the lookup or save is ignored so
		// opening the chat never stops on it.
		try {
			Friends f=db.findFirst(Selector.from(Friends.class).where("member_id", "=", cur_to_id));
			f.setHasNew(false);
			db.saveOrUpdate(f);
		} catch (Exception e) {
		}
		headTV.setText(cur_to_name);
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_clear);
		adapter=new ChatMessageAdapter(mContext, user);
		content_view.setAdapter(adapter);
		try {
			// With AND binding tighter than OR, this selects messages the user sent to this
			// partner plus every stored message whose sender is the partner.
			list=db.findAll(Selector.from(ChatMessage.class).where("from_mid", "=", user.member_id).and("to_id", "=", cur_to_id).or("from_mid", "=",cur_to_id));
		} catch (Exception e) {
			list=new ArrayList<ChatMessage>();
		}
		if (list!=null&&list.size()>0) {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			Scroll2Bottom();
		}
		refresh_view.setOnRefreshListener(new PullRefreshListener());
	
		adapter.setCallBack(new ChatMessageAdapter.ChatMsgCallBack() {
			@Override
			public void onSuccessAddItem() {
				smoothScroll2Bottom();
			}
			@Override
			public void onResendBtnClick(int position) {
				showActionSheet(position);
			}
		});
		pnl=new InputMsgPnl(mContext);
		pnl.setCallBack(new InputMsgPnl.SendMsgCallBack() {
			@Override
			public void onSendBtnCallBack(EditText input) {
				
				// The timestamp is in seconds; the id carries milliseconds, e.g. member 12 to 328386
				// gives "12&328386@1700000000123", so quick sends keep their own rows.
				long tstamp = System.currentTimeMillis()/1000;
				// chat id: sender&receiver@milliseconds
				String chatid = new StringBuilder().append(user.member_id)
						.append("&").append(cur_to_id)
						.append("@").append(Long.toString(System.currentTimeMillis())).toString();
				ChatMessage msg=new ChatMessage();
				msg.chatid=chatid;
				msg.avatar=user.member_id;
				msg.content=input.getText().toString();
				msg.from_mid=user.member_id;
				msg.from_name=user.member_name;
				msg.timestamp=tstamp;
				msg.to_id=cur_to_id;
				msg.to_name=cur_to_name;
				// The true flag marks a fresh send; the resend path in showActionSheet passes
				// false with an existing item.
				adapter.sendMessage(msg,true);
				input.getText().clear();
			}
		});
		PnlBot.addView(pnl.getView());
	}
	
	
	@OnClick(value={R.id.backBtn,R.id.comment},parentId=R.id.comtop)
	public void onbackBtn(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.comment:
			// The position argument is ignored when all is true.
			ClearMsg(true,0);
			break;

		default:
			break;
		}
	}
	
	public void Scroll2Bottom(){
		if (adapter.getCount()!=0) {
			// Posting defers the jump until the list has handled the adapter change, so the last
			// row index is in place.
			content_view.post(new Runnable() {
				@Override              
				public void run() {
					try {
						content_view.setSelection(adapter.getCount()-1);
					} catch (Exception e) {
						
					}
				}
			});
		}
	}
	
	public void smoothScroll2Bottom(){
		if (adapter.getCount()!=0) {
			// The 400 ms delay gives the newly added row time to be laid out before the smooth
			// scroll starts.
			content_view.postDelayed(new Runnable() {
				@Override              
				public void run() {
					try {
						content_view.smoothScrollToPosition(adapter.getCount()-1);
					} catch (Exception e) {
						
					}
				}
			}, 400);
		}
	}

	
	
	public void showActionSheet(final int position) {
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.Builder builder = new ActionSheet.Builder(this,
				getSupportFragmentManager());
		builder.setCancelButtonTitle("取消")
				.setOtherButtonTitles("重新发送","删除该条")
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// Index 0 is "重新发送" (resend the item at position) and 1 is "删除该条" (delete
						// it), matching the order given to setOtherButtonTitles.
						switch (index) {
						case 0: 
							adapter.sendMessage(adapter.getItem(position),false);
							break;
						case 1:
							ClearMsg(false,position);
							break;
						default:
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).setCancelableOnTouchOutside(true);
		builder.show();
	}
	
	public void ClearMsg(final Boolean all,final int position) {

		// Nothing to delete, so no dialog is shown.
		if (adapter.getList()==null||adapter.getCount()==0) {
			return;
		}
		String s=all?"你确定清空聊天记录吗?":"你确定删除这条记录么?";
		new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("温馨提示").setContentText(s)
				.setConfirmText("确定").setCancelText("取消").showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						try {
							
							// The database delete runs first, so if it throws the adapter keeps
							// its rows and only the failure toast is shown.
							if (all) {
								db.deleteAll(adapter.getList());
								adapter.RemoveAll();
							}else {
								db.delete(adapter.getItem(position));
								adapter.RemoveItem(position);
							}
							
						} catch (Exception e) {
							baseFunc.ShowMsgST("消息清除失败!");
						}
					}
				}).show();
	}

	@Override
	public void finish() {
		fhapp.chatactivity=null;
		super.finish();
	}
	
	@Override
	protected void onResume() {
	    // Page start and end are reported with the same mPageName so analytics pairs them.
	    MobclickAgent.onPageStart(mPageName);
	    super.onResume();
	}

	@Override
	protected void onPause() {
	    MobclickAgent.onPageEnd(mPageName);
	    super.onPause();
	}
	
	public void RevceiveAmsg(ChatMessage msg){
		// Messages from anyone other than the open partner are ignored here.
		if (TextUtils.equals(cur_to_id, msg.from_mid)) {
			try {
				// Reloads from the database instead of adding msg directly, so msg appears only if
				// it was stored before this call; the same query as initView is used.
				list=db.findAll(Selector.from(ChatMessage.class).where("from_mid", "=", user.member_id).and("to_id", "=", cur_to_id).or("from_mid", "=",cur_to_id));
			} catch (Exception e) {
				list=new ArrayList<ChatMessage>();
			}
			if (list!=null&&list.size()>0) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				Scroll2Bottom();
			}
		}
	}

}
