/*
 * Receives push-library callbacks and turns them into local effects. Shown notifications are
 * parsed from their JSON custom content into a PushMessage, which is either stored in the app
 * database or used to bump the stored AppVersion, depending on its "activity" code. Clicked
 * notifications are parsed the same way and mapped to a screen opened through
 * BaseLib.gotoActivity. Pass-through text messages are routed by their "token" field to
 * WapTokenService. Each acting callback returns quietly on null input and catches its own
 * exceptions.
 */
package com.brivivel.fenhong.microshop.Base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivivel.fenhong.microshop.Model.AppVersion;
import com.brivivel.fenhong.microshop.Model.ChatMessage;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.PushMessage;
import com.brivivel.fenhong.microshop.View.AllShopListActivity;
import com.brivivel.fenhong.microshop.View.ComWeb;
import com.brivivel.fenhong.microshop.View.MerchantinStep3Activity;
import com.brivivel.fenhong.microshop.View.MoneyWays;
import com.brivivel.fenhong.microshop.View.MsgCenter;
import com.brivivel.fenhong.microshop.View.MyincomeActivity;
import com.brivivel.fenhong.microshop.View.PersonalActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

/**
 * 信鸽推送自定义接收类
 */
public class FHXGReceiver extends XGPushBaseReceiver {

    /**
     * Tag, registration and unregistration results are ignored; only the notification and
     * text-message callbacks act.
     */
    @Override
    public void onDeleteTagResult(Context arg0, int arg1, String arg2) {

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        // Only a click opens a screen; a dismissed notification falls into the empty branch and
        // does nothing.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            onNotificationClick(context, message);
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }
        PushMessage pm = new PushMessage();
        DbUtils db = null;
        try {
            Log.d("notify", message.toString());
            // The upgrade listener only logs, so raising BaseVar.DBVER runs no table migration
            // here.
            db = DbUtils.create(context, BaseVar.DBNAME, BaseVar.DBVER, new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                    try {
                        Log.d("DBUpdate", "数据库升级。。。");
                    } catch (Exception e) {
                        Log.d("DBUpdate", e.getMessage());
                    }
                }
            });
            // The message id is the current time in whole seconds, e.g. 1500123 ms gives "1500",
            // so two notifications shown within the same second get the same msg_id.
            Long curtime=System.currentTimeMillis() / 1000;
            pm.msg_id = curtime.toString();
            pm.msg_title = message.getTitle();
            pm.msg_content = message.getContent();
            pm.msg_time = curtime;
            Log.d("notify_custom", message.getCustomContent());
            // Missing keys fall back to 0 for activity and empty strings for img and url; custom
            // content that is not a JSON object throws and skips storage entirely.
            JSONObject json = new JSONObject(message.getCustomContent());
            pm.activity = json.has("activity") ? json.getInt("activity") : 0;
            pm.img = json.has("img") ? json.getString("img") : "";
            pm.url = json.has("url") ? json.getString("url") : "";
            pm.hasReaded = false;
            // Codes 1, 2 and 9 are saved as unread messages and code 7 updates the version record
            // instead; every other code is shown by the library but not stored.
            switch (pm.activity){
                case 1:
                case 2:
                case 9:
                    db.save(pm);
                    break;
                case 7:
                    // Increments the first stored version record, e.g. version_code 12 becomes 13,
                    // and points its app_url at the pushed url.
                    AppVersion aVersion=db.findFirst(AppVersion.class);
                    int vcode=aVersion.getVersion_code()+1;
                    aVersion.setVersion_code(vcode);
                    aVersion.setApp_url(pm.url);
                    db.saveOrUpdate(aVersion);
                    break;
            }
        } catch (Exception e) {
            // Covers parse errors, database errors and the code 7 lookup; in each case the
            // notification is simply not recorded.
            Log.e("jsonerr", e.getMessage());
        }
    }

    @Override
    public void onRegisterResult(Context arg0, int arg1, XGPushRegisterResult arg2) {

    }

    @Override
    public void onSetTagResult(Context arg0, int arg1, String arg2) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (context == null || message == null) {
            return;
        }
        try {
            // The outer try covers reading and logging the custom content; the inner one covers
            // JSON parsing, so a malformed payload logs "非正常json" and starts no service.
            String customContent = message.getCustomContent();
            Log.d("message_ok", customContent);
            try {
                JSONObject json = new JSONObject(customContent);
                // The "token" field selects the route: "android_token" starts WapTokenService with
                // no extras, "android_message" starts it with a chat payload, and any other value
                // is ignored. A payload without "token" throws into the inner catch.
                if ("android_token".equals(json.getString("token"))) {
                    Log.d("android_token", customContent);
                    Intent wapintent = new Intent(WapTokenService.ACTION).setClass(context, WapTokenService.class);
                    context.startService(wapintent);
                }else if("android_message".equals(json.getString("token"))){
                    Log.d("android_message", customContent);
                    // Sender id and timestamp are joined as strings, e.g. from_mid "42" with time
                    // 1500 gives "421500"; every field read here is required, and a missing one
                    // aborts the message.
                    String chatid = json.getString("from_mid")+ json.getString("time");
                    ChatMessage cmsg = new ChatMessage();
                    cmsg.avatar = json.getString("avatar");
                    cmsg.chatid = chatid;
                    cmsg.timestamp = json.getLong("time");
                    cmsg.from_mid = json.getString("from_mid");
                    cmsg.from_name = json.getString("from_name");
                    cmsg.content = message.getContent();
                    Intent chatintent = new Intent(WapTokenService.ACTION).setClass(context, WapTokenService.class);
                    // The chat message reaches the service as a Gson JSON string under the
                    // "chatjson" extra; its body comes from the push content, not the custom JSON.
                    chatintent.putExtra("chatjson", new Gson().toJson(cmsg));
                    context.startService(chatintent);
                }
            } catch (Exception e) {
                Log.d("message_error", "非正常json");
            }
        } catch (Exception e) {
            Log.d("message_error", "非正常custom");
        }

    }

    @Override
    public void onUnregisterResult(Context arg0, int arg1) {

    }

    /**
     * Builds a PushMessage from the clicked notification the same way as when it was shown, then
     * picks the target screen from its activity code. Parse failures are swallowed, so the switch
     * still runs on whatever the fields hold at that point.
     */
    private void onNotificationClick(Context context, XGPushClickedResult message) {
        Log.d("onNotificationClick","1:"+message.toString());
        PushMessage pm = new PushMessage();
        // Default used only when the custom JSON parses but lacks "activity"; code 7 has no case
        // below, so such a click opens nothing.
        int activity=7;
        try {
            Long curtime=System.currentTimeMillis() / 1000;
            pm.msg_id = curtime.toString();
            pm.msg_title = message.getTitle();
            pm.msg_content = message.getContent();
            pm.msg_time = curtime;
            JSONObject json = new JSONObject(message.getCustomContent());
            pm.activity = json.has("activity") ? json.getInt("activity") : activity;
            pm.img = json.has("img") ? json.getString("img") : "";
            pm.url = json.has("url") ? json.getString("url") : "";
        } catch (Exception e) {
        }

        Log.d("onNotificationClick","2:"+new Gson().toJson(pm));

        // Codes 1 and 2 open the web page from the url and differ only in share type; 3, 4, 6 and
        // 8 open fixed screens with no data; 9 and 10 both open the message centre with "1"; 11
        // opens the step-three merchant screen with "1"; other codes do nothing.
        switch (pm.activity){
            case 1:
                ComWebEntity entity = new ComWebEntity();
                entity.title="消息详情";
                // Turns "&amp;" into "&", e.g. "p?a=1&amp;b=2" becomes "p?a=1&b=2". This also
                // removes "amp;" anywhere else in the URL.
                entity.url = pm.url.replace("amp;","");
                entity.shareType = "cms";
                BaseLib.gotoActivity(context, ComWeb.class, new Gson().toJson(entity));
                break;
            case 2:
                ComWebEntity entity2 = new ComWebEntity();
                entity2.title="消息详情";
                entity2.url= pm.url.replace("amp;","");
                entity2.shareType = "sale";
                BaseLib.gotoActivity(context, ComWeb.class, new Gson().toJson(entity2));
                break;
            case 3:
                BaseLib.gotoActivity(context, MyincomeActivity.class, null);
                break;
            case 4:
                BaseLib.gotoActivity(context, MoneyWays.class, null);
                break;
            case 6:
                BaseLib.gotoActivity(context, PersonalActivity.class, null);
                break;
            case 8:
                BaseLib.gotoActivity(context, AllShopListActivity.class, null);
                break;
            case 9:
                BaseLib.gotoActivity(context, MsgCenter.class, "1");
                break;
            case 10:
                BaseLib.gotoActivity(context, MsgCenter.class, "1");
                break;
            case 11:
                Log.d("onNotificationClick","3:11");
                BaseLib.gotoActivity(context, MerchantinStep3Activity.class, "1");
                Log.d("onNotificationClick","4:11");
                break;
        }
    }
}
