// Stand-in for the XG push "notification shown" result handed to
// XGPushBaseReceiver.onNotifactionShowedResult: the same title, content and custom content as a
// text message.
package com.tencent.android.tpush;

public class XGPushShowedResult extends XGPushTextMessage {

    public XGPushShowedResult(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
