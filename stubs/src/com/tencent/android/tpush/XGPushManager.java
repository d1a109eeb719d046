// Stand-in for the Tencent XG push SDK (a service): registration gives a device token, reports it
// to the callback and, as a register feedback broadcast, to the app's XGPushBaseReceiver. Messages reach the app as broadcasts (see XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = UUID.randomUUID().toString().replace("-", "");
        callback.onSuccess(token, 0);
        Intent feedback = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        feedback.setPackage(context.getPackageName());
        feedback.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER);
        feedback.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        feedback.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        context.sendBroadcast(feedback);
    }
}
