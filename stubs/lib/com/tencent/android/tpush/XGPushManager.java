// Stand-in for the XG push client: there is no push channel. registerPush answers success with a
// made-up device token; the static deliver* methods stand in for the push service handing a
// message to the app: they broadcast to the app's own XGPushBaseReceiver subclass(es) found in
// its manifest (intent filter action PUSH_MESSAGE or FEEDBACK).
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XGPushManager {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    private XGPushManager() {
    }

    /**
     * Registers the device for the account. The callback gets onSuccess(token, 0) on the main
     * looper; the token is a fixed-format string derived from package and account.
     */
    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        final String token = "xg-token-" + Integer.toHexString(
                (String.valueOf(context == null ? null : context.getPackageName()) + "|" + account).hashCode());
        // The success callback is always posted, even with a null context or account, and
        // onFailure is never called. The XG SDK instead registers with its push server, and it can
        // report failure through the callback's onFailure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
            }
        });
    }

    /** Nothing to undo: there is no push channel. */
    public static void unregisterPush(Context context) {
    }

    public static void onActivityStoped(Activity activity) {
    }

    // ---- test hooks ----

    /**
     * Test hook standing in for the push service receiving a pass-through (text) message: the
     * app's receiver gets onTextMessage with an XGPushTextMessage carrying these values.
     * Delivery is a broadcast, so it runs when the main looper runs.
     */
    public static void deliverTextMessage(Context context, String title, String content, String customContent) {
        Intent i = new Intent(ACTION_PUSH_MESSAGE);
        i.putExtra(XGPushBaseReceiver.EXTRA_KIND, XGPushBaseReceiver.KIND_TEXT);
        putTexts(i, title, content, customContent);
        broadcast(context, i);
    }

    /** Test hook: a notification with these values was shown (onNotifactionShowedResult). */
    public static void deliverNotificationShowed(Context context, String title, String content, String customContent) {
        Intent i = new Intent(ACTION_FEEDBACK);
        i.putExtra(XGPushBaseReceiver.EXTRA_KIND, XGPushBaseReceiver.KIND_SHOWED);
        putTexts(i, title, content, customContent);
        broadcast(context, i);
    }

    /**
     * Test hook: the user tapped (deleted=false) or swiped away (deleted=true) a notification with
     * these values (onNotifactionClickedResult).
     */
    public static void deliverNotificationClicked(Context context, String title, String content,
                                                  String customContent, boolean deleted) {
        Intent i = new Intent(ACTION_FEEDBACK);
        i.putExtra(XGPushBaseReceiver.EXTRA_KIND, XGPushBaseReceiver.KIND_CLICKED);
        i.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, deleted
                ? XGPushClickedResult.NOTIFACTION_DELETED_TYPE
                : XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
        putTexts(i, title, content, customContent);
        broadcast(context, i);
    }

    private static void putTexts(Intent i, String title, String content, String customContent) {
        i.putExtra(XGPushBaseReceiver.EXTRA_TITLE, title);
        i.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
        i.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
    }

    /**
     * Sends the intent explicitly to every receiver of this package that listens for either push
     * action; with none found, sends it to the package and lets intent filters decide.
     */
    private static void broadcast(Context context, Intent intent) {
        String pkg = context.getPackageName();
        intent.setPackage(pkg);
        Map<String, ComponentName> receivers = new LinkedHashMap<String, ComponentName>();
        PackageManager pm = context.getPackageManager();
        for (String action : new String[]{ACTION_PUSH_MESSAGE, ACTION_FEEDBACK}) {
            List<ResolveInfo> found = null;
            try {
                found = pm.queryBroadcastReceivers(new Intent(action).setPackage(pkg), 0);
            } catch (RuntimeException ignored) {
            }
            if (found == null) {
                continue;
            }
            for (ResolveInfo ri : found) {
                if (ri.activityInfo != null) {
                    receivers.put(ri.activityInfo.name,
                            new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                }
            }
        }
        if (receivers.isEmpty()) {
            context.sendBroadcast(intent);
            return;
        }
        for (ComponentName cn : new ArrayList<ComponentName>(receivers.values())) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(cn);
            context.sendBroadcast(explicit);
        }
    }
}
