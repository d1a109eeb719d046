/*
 * Closes the load-more footer of the given refresh layout when run, if one is present.
 */
package com.example.hibaby.function.review

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

internal class LoadMoreRunnable(private var refreshLayout: TwinklingRefreshLayout?) : Runnable {
    override fun run() {
        refreshLayout?.finishLoadmore()
    }
}
