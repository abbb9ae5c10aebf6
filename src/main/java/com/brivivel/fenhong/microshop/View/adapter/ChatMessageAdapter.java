/*
 * Backs a chat conversation list. Each ChatMessage is drawn as a sent row when its from_mid equals
 * the given User's member_id, and as a received row otherwise. Sent rows show a status indicator
 * driven by sendstatus, which sendMessage updates from the push callbacks and saves through the
 * application's DbUtils database. Received rows show the sender name and an avatar looked up in
 * the stored Friends table. Resend clicks and item additions are reported to an optional
 * ChatMsgCallBack. The single XgMsgUtil instance, including its callback, is reconfigured on each
 * sendMessage call.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xg.XgMsgUtil;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.ChatMessage;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.Friends;
import com.brivivel.fenhong.microshop.Model.SearchFriend;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.FriendDetailActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.libs.TimeUtil;
import com.brilelia.toolkits.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
	private List<ChatMessage> list = new ArrayList<ChatMessage>();
	public Boolean picmode = false;

	/**
	 * The context must be an Activity whose Application is FHApp, or the casts throw; the database
	 * handle comes from there. BitmapUtils shows the default portrait both while loading and on
	 * failure.
	 */
	public ChatMessageAdapter(Context context, User user) {
		super();
		mContext = context;
		this.user = user;
		bUtils = new BitmapUtils(mContext);
		FHApp fhapp = (FHApp) ((Activity) mContext).getApplication();
		db = fhapp.getdb();
		bUtils.configDefaultLoadingImage(R.drawable.default_user_portrait);
		bUtils.configDefaultLoadFailedImage(R.drawable.default_user_portrait);
		xgUtil = new XgMsgUtil(false);
		picmode = PreferenceUtils.getPrefBoolean(mContext, "picmode", false);
	}

	private Context mContext = null;

	private BitmapUtils bUtils;
	public DbUtils db;
	private User user = null;

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Each mutator here calls notifyDataSetChanged itself, so callers do not need to.
	 */
	public void setList(List<ChatMessage> lst) {
		list = lst;
		notifyDataSetChanged();
	}

	public void addList(List<ChatMessage> lst) {
		list.addAll(lst);
		notifyDataSetChanged();
	}

	public List<ChatMessage> getList() {
		return list;
	}

	/**
	 * Notifies before firing onSuccessAddItem, so the list view has already been told of the new
	 * row when the callback runs.
	 */
	public void addItem(ChatMessage msg) {
		list.add(msg);
		notifyDataSetChanged();
		if (cback != null)
			cback.onSuccessAddItem();
	}

	@Override
	public ChatMessage getItem(int position) {
		return list.get(position);
	}

	public void RemoveAll() {
		list.clear();
		notifyDataSetChanged();
	}

	public void RemoveItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private XgMsgUtil xgUtil;

	/**
	 * With addFirst true, msg is added first so the callbacks can find it. Otherwise msg should
	 * already be in the list: if indexOf returns -1, only msg itself gets the status and is saved.
	 */
	public void sendMessage(final ChatMessage msg, Boolean addFirst) {
		if (addFirst == true)
		{
			// addItem also fires onSuccessAddItem for this message.
			addItem(msg);
			notifyDataSetChanged();
		}

		xgUtil.setTitle("聊天信息");
		xgUtil.setContent(msg.content);
		// Extra key-value pairs travel with the push: a fixed token, the send time as
		// Long.toString renders it, and the sender's avatar, id and name.
		xgUtil.putKeyValue("token", "android_message");
		xgUtil.putKeyValue("time", Long.toString(msg.timestamp));
		xgUtil.putKeyValue("avatar", msg.avatar);
		xgUtil.putKeyValue("from_mid", msg.from_mid);
		xgUtil.putKeyValue("from_name", msg.from_name);
		xgUtil.setCallBack(new XgMsgUtil.XgMsgCallBack() {
			@Override
			public void onSuccess() {
				// 成功发送
				try {
					// Sets status 1 here and -1 in onError; getView maps these to the delivered
					// label and the resend icon. Any exception, including one from saveOrUpdate,
					// is swallowed and skips the remaining steps.
					int index = list.indexOf(msg);
					if (index >= 0) getItem(index).sendstatus = 1;
					msg.sendstatus = 1;
					db.saveOrUpdate(msg);
					notifyDataSetChanged();
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(String err) {
				// 发送失败
				try {
					int index = list.indexOf(msg);
					if (index >= 0) getItem(index).sendstatus = -1;
					msg.sendstatus = -1;
					db.saveOrUpdate(msg);
					notifyDataSetChanged();
				} catch (Exception e) {
				}

			}
		});
		// Sends to the single account to_id. The outcome arrives later through the callback set
		// above.
		xgUtil.pushmsg2Singleaccount(msg.to_id);
	}

	@Override
	public int getItemViewType(int position) {
		Boolean isSender = false;
		// TextUtils.equals treats two nulls as equal, so a message with no from_mid counts as sent
		// when member_id is also null.
		isSender = TextUtils.equals(user.member_id, list.get(position).from_mid);
		if (isSender == true) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2; // two types
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception while binding is caught, so a failing row returns convertView as it stood
		// rather than propagating.
		try {
			String from_name = list.get(position).from_name;
			Boolean isSender = false;
			isSender = getItemViewType(position) == 1 ? true : false;
			// Sent and received layouts are only recycled into rows of the same type, because
			// getViewTypeCount reports 2 and getItemViewType separates them. The ViewHolder fields
			// for the other type stay null.
			if (convertView == null) {
				if (isSender)
					convertView = View.inflate(mContext,
							R.layout.row_sent_message, null);
				else
					convertView = View.inflate(mContext,
							R.layout.row_received_message, null);
				new ViewHolder(convertView, isSender);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			long ltimestap = list.get(position).timestamp;
			String from_id = list.get(position).from_mid;
			String msgcontent = list.get(position).content;
			CharSequence spancontent = BaseVar.convertNormalStringToSpannableString(
					mContext, msgcontent, false);
			holder.timestamp.setText(TimeUtil.converTime(ltimestap));
			holder.tv_chatcontent.setText(spancontent);
			if (TextUtils.equals(user.member_id, from_id)) {
				// 本人
				String curAvatar = user.member_avatar;
				if (curAvatar != null
						&& Patterns.WEB_URL.matcher(curAvatar).matches())
					bUtils.display(holder.iv_userhead, curAvatar);
				else
					bUtils.display(holder.iv_userhead,
							"http://www.microstore.example/data/upload/shop/common/default_user_portrait.gif");
			} else {
				// 伙伴
				try {
					// Looks up the sender in the local Friends table by member_id on every bind. A
					// missing friend, or a shop_logo that is not a web URL, falls back to the
					// default portrait.
					Friends fr = db.findFirst(Selector
							.from(Friends.class)
							.where("member_id", "=", from_id));
					if (fr != null) {
						String friAvatar = fr.getShop_logo();
						if (friAvatar != null
								&& Patterns.WEB_URL.matcher(friAvatar)
										.matches())
							bUtils.display(holder.iv_userhead, friAvatar);
						else
							bUtils.display(holder.iv_userhead,
									"http://www.microstore.example/data/upload/shop/common/default_user_portrait.gif");
					} else
						bUtils.display(holder.iv_userhead,
								"http://www.microstore.example/data/upload/shop/common/default_user_portrait.gif");
				} catch (Exception e) {

				}
			}
			holder.iv_userhead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wraps the sender id and name as JSON in the entity's id field, then
					// serializes the entity again as the extra passed to FriendDetailActivity.
					SearchFriend sf = new SearchFriend();
					ChatMessage message = list.get(position);
					sf.member_id = message.from_mid;
					sf.member_name = message.from_name;
					ComWebEntity entity = new ComWebEntity();
					entity.id = new Gson().toJson(sf);
					BaseLib.GOTOActivity(mContext, FriendDetailActivity.class,
							new Gson().toJson(entity));
				}
			});
			if (isSender) {
				// All four indicators are hidden first because a recycled sent row may still show
				// the previous message's state. The switch then reveals at most one.
				holder.msg_status.setVisibility(View.INVISIBLE);
				holder.pb_sending.setVisibility(View.INVISIBLE);
				holder.tv_delivered.setVisibility(View.INVISIBLE);
				holder.tv_ack.setVisibility(View.INVISIBLE);
				holder.msg_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cback != null)
							cback.onResendBtnClick(position);
					}
				});
				// Value 2 shows tv_ack. Any value outside -1 to 2 leaves all four indicators
				// hidden.
				switch (list.get(position).sendstatus) {
				case -1: // 发送失败
					holder.msg_status.setVisibility(View.VISIBLE);
					break;
				case 0: // 正在发送
					holder.pb_sending.setVisibility(View.VISIBLE);
					break;
				case 1: // 成功发送
					holder.tv_delivered.setVisibility(View.VISIBLE);
					break;
				case 2:
					holder.tv_ack.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			} else {
				// Only received rows show the sender's name.
				holder.tv_userid.setText(from_name);
			}
		} catch (Exception e) {

		}
		return convertView;
	}

	class ViewHolder {
		TextView timestamp; // 聊天时间
		CircleImageView iv_userhead; // 头像
		TextView tv_chatcontent; // 聊天内容
		ImageView msg_status; // 消息提示
		TextView tv_ack; // 是否已读
		TextView tv_delivered;
		ProgressBar pb_sending;

		TextView tv_userid;

		public ViewHolder(View view, Boolean isSender) {
			timestamp = (TextView) view.findViewById(R.id.timestamp);
			iv_userhead = (CircleImageView) view.findViewById(R.id.iv_userhead);
			tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);
			// 如果是发送消息
			if (isSender) {
				msg_status = (ImageView) view.findViewById(R.id.msg_status);
				tv_ack = (TextView) view.findViewById(R.id.tv_ack);
				tv_delivered = (TextView) view.findViewById(R.id.tv_delivered);
				pb_sending = (ProgressBar) view.findViewById(R.id.pb_sending);
			} else {
				tv_userid = (TextView) view.findViewById(R.id.tv_userid);
			}
			view.setTag(this);
		}
	}

	/**
	 * onResendBtnClick receives the position of a sent row whose status icon was tapped.
	 * onSuccessAddItem fires after each addItem.
	 */
	public interface ChatMsgCallBack {
		void onResendBtnClick(int position);

		void onSuccessAddItem();
	}

	private ChatMsgCallBack cback = null;

	public void setCallBack(ChatMsgCallBack callback) {
		cback = callback;
	}
}
