// Stand-in for ShareSDK's WeChat callback activity, which WeChat starts with its requests: the two
// callbacks the app overrides, for WeChat asking the app for a message and for an app message to show.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
