// Stand-in for the JAnalytics (JiGuang) analytics service: a counting event named by its id.
package cn.jiguang.analytics.android.api;

public class CountEvent {
    private final String eventId;

    public CountEvent(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public String toString() {
        return "count " + eventId;
    }
}
