// Stand-in for the XG push message receiver base class. The app subclasses it and declares the
// subclass in its manifest; XGPushManager's delivery hooks broadcast to it, and onReceive turns
// the broadcast back into the typed callbacks (text message, notification shown, notification
// clicked).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    static final String EXTRA_KIND = "xg_kind";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    static final String EXTRA_ACTION_TYPE = "action_type";

    static final int KIND_TEXT = 1;
    static final int KIND_CLICKED = 2;
    static final int KIND_SHOWED = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case KIND_TEXT:
                onTextMessage(context, new XGPushTextMessage(title, content, custom));
                break;
            case KIND_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom,
                        intent.getLongExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE)));
                break;
            case KIND_SHOWED:
                onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
                break;
            // Register, unregister and tag results are never dispatched by this onReceive, so the
            // abstract result callbacks below are never invoked in this stub. The push SDK's
            // receiver delivers those results as well.
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
