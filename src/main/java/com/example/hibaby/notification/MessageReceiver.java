/*
 * Receives callbacks from the push library and turns incoming text messages into an in-app dialog.
 * onTextMessage passes each message to showNotification. That dialog's positive button reads the
 * message's custom content as JSON and opens WebActivity when a url key is present. Clicking or
 * dismissing a shown notification clears all of this app's notifications. The register and tag
 * callbacks only build status text, after a null check.
 */
package com.example.hibaby.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.example.hibaby.common.fragment.BaseDialog;
import com.example.hibaby.function.my.WebActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息接收服务
 */
public class MessageReceiver extends XGPushBaseReceiver {

    public static final String LogTag = "TPushReceiver";

    //通知被展示
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        // Returns early on a null context or a null result, before toString is called on the
        // result.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        show(context, "您有1条新消息, " + "通知被展示 ， "
                + notifiShowedRlt.toString());
    }

    //反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode != 0) {
            text = "反注册失败" + errorCode;
        }
    }

    //设置标签
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
    }

    //删除标签
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
    }

    //通知被点击
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        // Both a tap and a dismissal clear every notification this app has posted, not only the
        // one acted on.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        if (context == null || message == null) {
            return;
        }
        // The action type tells a tap on the notification apart from the user clearing it.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击啦。。。。。
            String customContent = message.getContent();
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除啦。。。。
        }
    }

    public void showNotification(Context context, final XGPushTextMessage message) {
        BaseDialog dialog = new BaseDialog(context, message.getContent(), "查看详情");
        // The message is final so this listener can still read its custom content and title when
        // the button is pressed, after onTextMessage has returned.
        dialog.setPostiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String customContent = message.getCustomContent();
                // If the custom content is null or empty, pressing the button opens no page.
                if (customContent != null && customContent.length() != 0) {
                    try {
                        JSONObject obj = new JSONObject(customContent);
                        // 自定义内容中带有url时打开网页
                        if (!obj.isNull("url")) {
                            String url = obj.getString("url");
                            Intent i = new Intent(context, WebActivity.class);
                            i.putExtra("URL", url);
                            i.putExtra("TITLE", message.getTitle());
                            // This flag is needed because the context here need not be an
                            // Activity, and Android rejects starting an activity from a
                            // non-activity context without a new task.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed, and no page is opened.
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Error code 0 means success, and only then is the device token read from the result.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
    }

    //消息的接收
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Every text message, whatever its content, is shown as a dialog rather than as a system
        // notification.
        showNotification(context, message);
    }

    private void show(Context context, String text) {
    }
}
