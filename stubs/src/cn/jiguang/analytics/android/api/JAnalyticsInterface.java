// Stand-in for the JAnalytics (JiGuang) analytics service: nothing is sent anywhere; init, events
// and page visits are only logged.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.util.Log;

public final class JAnalyticsInterface {
    private static final String TAG = "JAnalytics";

    private JAnalyticsInterface() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    /** event is a CountEvent or a LoginEvent. */
    public static void onEvent(Context context, Object event) {
        Log.d(TAG, "event " + event);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "pageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "pageEnd " + pageName);
    }
}
