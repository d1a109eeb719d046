/*
 * Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (com.lcodecore.tkrefreshlayout):
 * the listener a TwinklingRefreshLayout calls when it starts loading more; override what you need.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /**
     * Called once the list has reached its end and the bottom view shows; the owner calls
     * refreshLayout.finishLoadmore() when the new rows are in.
     */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
