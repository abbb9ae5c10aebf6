// Stand-in for the XG push "notification clicked/deleted" result handed to
// XGPushBaseReceiver.onNotifactionClickedResult: a shown notification plus the action taken.
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushShowedResult {
    public static final long NOTIFACTION_CLICKED_TYPE = 0L;
    public static final long NOTIFACTION_DELETED_TYPE = 2L;

    private final long actionType;

    public XGPushClickedResult(String title, String content, String customContent, long actionType) {
        super(title, content, customContent);
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return super.toString() + " actionType=" + actionType;
    }
}
