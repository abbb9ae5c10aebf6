/*
 * Handles each start request in one of two ways. If the intent carries a "chatjson" extra that
 * Gson parses into a ChatMessage, the message is stamped with the current user as recipient and
 * stored. It is then handed to an open ChatActivity or shown as a notification, and summarised in
 * PushMessage and Friends rows. Otherwise the service asks the application to refresh its token.
 * onCreate fetches the application's DbUtils once, and the handlers below rely on it.
 */
package com.brivivel.fenhong.microshop.Base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.ChatMessage;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.Friends;
import com.brivivel.fenhong.microshop.Model.PushMessage;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.ChatActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.brilelia.libs.PreferenceUtils;

public class WapTokenService extends Service {
	public final static String ACTION = "update_wap_token";
	private Context mContext;
	public DbUtils db;
	FHApp fhapp;
	private ChatMessage cmsg=null;
	@Override
	public void onCreate() {
		Log.d("WapTokenService", "创建");
		mContext = this;
		fhapp = (FHApp) getApplication();
		db = fhapp.getdb();
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cleared on every start so a message parsed for an earlier request is never handled
		// again.
		cmsg = null;
		try {
			// A missing intent, missing extras or malformed JSON all throw here; the exception is
			// swallowed, cmsg stays null and the request falls through to the token refresh.
			String cjson = intent.getExtras().getString("chatjson");
			cmsg = new Gson().fromJson(cjson, ChatMessage.class);
		} catch (Exception e) {}
		Log.d("WapTokenService", "当startService 执行时启动");
		if (cmsg != null){
			ReceiveChatMsg(cmsg);
		}else{
			fhapp.getTokenWap();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Stores the message, then hands it to an open chat screen or raises a notification. hasNew
	 * stays true unless the open chat screen took the message.
	 */
	private void ReceiveChatMsg(ChatMessage msg) {
		Boolean hasNew = true;
		try{
			long tstamp = System.currentTimeMillis() / 1000;
			// The stored message is addressed to whoever is logged in now, whatever recipient the
			// payload named.
			msg.to_id = fhapp.getuser().member_id;
			msg.to_name=fhapp.getuser().member_name;
			// Joins sender, recipient and arrival second, e.g. sender 12, recipient 34 at second
			// 1000 gives "12&34@1000".
			msg.chatid = msg.from_mid + "&" + msg.to_id + "@" + Long.toString(tstamp);
			// Saved before dispatch; any failure in this block logs and returns, skipping the
			// summary and friend updates below.
			db.save(msg);
			if (fhapp.isAppOnForeground()){
				if (fhapp.chatactivity != null){
					fhapp.chatactivity.RevceiveAmsg(msg);
					hasNew = false;
				}else{
					//通知未处理
					showNotification(msg);
				}
			}else {
				//通知
				showNotification(msg);
			}
		}catch (Exception e){
			Log.e("chatMsg_adapter",e.getMessage());
			return;
		}
		try{
			// One summary row per sender/recipient pair, keyed without the timestamp (e.g.
			// "12&34"), so a newer message overwrites the preview instead of adding a row.
			String chat_id = msg.from_mid + "&" + msg.to_id;
			PushMessage pm = db.findById(PushMessage.class, chat_id);
			if (pm != null){
				pm.msg_content=msg.content;
				pm.msg_time=msg.timestamp;
				pm.hasReaded=true;
				db.update(pm,"msg_content","msg_time","hasReaded");
			}else{
				pm=new PushMessage();
				pm.msg_title=msg.from_mid;
				pm.url=msg.from_name;
				pm.msg_id=chat_id;
				pm.img=msg.avatar;
				pm.activity=10;
				pm.msg_content=msg.content;
				pm.msg_time=msg.timestamp;
				pm.hasReaded=true;
				db.save(pm);
			}
		}catch (Exception e){}
        try
        {
            // If no friend row matches the sender, f is null and the next call throws; the error
            // is only logged and the flag is not recorded.
            Friends f=db.findFirst(Selector.from(Friends.class).where("member_id", "=", msg.from_mid));
            f.setHasNew(hasNew);
            db.saveOrUpdate(f);
        }catch(Exception e){
            try
            {
                Log.e("MSG_STATUs",e.getMessage());
            }catch(Exception e2){
                Log.e("chatMsg_adapter",e2.getMessage());
            }
        }
	}
    //显示通知栏
    public void showNotification(ChatMessage cm){
        // An unset preference counts as true, so notifications are on unless the user turned them
        // off.
        Boolean notifyMsg= PreferenceUtils.getPrefBoolean(mContext, BaseVar.MSGNOTIFICATION, true);
        if(notifyMsg){
            ComWebEntity cwe=new ComWebEntity();
            cwe.id=cm.from_mid;
            cwe.title=cm.from_name;
            Intent intent = new Intent(mContext, ChatActivity.class);
            intent.putExtra("VAL",new Gson().toJson(cwe));
            // A service has no activity task of its own, so the chat screen must be started in a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Notification notice=new Notification();
            notice.icon=R.drawable.ic_launcher;
            notice.tickerText="您有一条新的信息";
            notice.flags=Notification.FLAG_AUTO_CANCEL;
            // DEFAULT_ALL turns on every default: sound, vibration and lights.
            notice.defaults=Notification.DEFAULT_ALL;
            notice.when=System.currentTimeMillis();
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap opens the chat of the latest sender.
            notice.setLatestEventInfo(this,cm.from_name, cm.content,
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            // Fixed id 0, so each new message replaces the previous notification instead of
            // stacking.
            notificationManager.notify(0, notice);
        }
    }
}
