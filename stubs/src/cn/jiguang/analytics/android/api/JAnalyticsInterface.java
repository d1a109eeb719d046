// Stand-in for the JAnalytics (JiGuang) analytics service: nothing is sent anywhere; init, events
// and page visits are logged and the most recent ones are kept in memory.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class JAnalyticsInterface {
    private static final String TAG = "JAnalytics";
    private static final int KEEP = 100;
    private static final LinkedList<String> recent = new LinkedList<>();

    private JAnalyticsInterface() {
    }

    public static void init(Context context) {
        record("init");
    }

    /** event is a CountEvent or a LoginEvent. */
    public static void onEvent(Context context, Object event) {
        record("event " + event);
    }

    public static void onPageStart(Context context, String pageName) {
        record("pageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        record("pageEnd " + pageName);
    }

    /** The last recorded calls, oldest first. */
    public static synchronized List<String> recentEvents() {
        return new ArrayList<>(recent);
    }

    private static synchronized void record(String entry) {
        Log.d(TAG, entry);
        recent.add(entry);
        if (recent.size() > KEEP) recent.removeFirst();
    }
}
