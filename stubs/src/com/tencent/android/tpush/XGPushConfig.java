// Stand-in for the Tencent XG push SDK (a service). There are no vendor push channels here, so the
// vendor options are accepted and have no effect.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void enableOtherPush(Context context, boolean enable) {
    }

    public static void setMiPushAppId(Context context, String appId) {
    }

    public static void setMiPushAppKey(Context context, String appKey) {
    }
}
