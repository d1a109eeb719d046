// Stand-in for the Tencent XG push SDK (a service): a notification that was tapped or cleared.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 1;

    private final int actionType;
    private final String content;

    XGPushClickedResult(int actionType, String content) {
        this.actionType = actionType;
        this.content = content;
    }

    public int getActionType() {
        return actionType;
    }

    public String getContent() {
        return content;
    }
}
