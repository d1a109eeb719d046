package com.example.hibaby.utils

import android.content.Context

/**
 * Screen figures for the heart-rate graphs. initParams sets the graph's height and its top and
 * bottom margins (room for the scale labels) from the screen density; the graphs read them.
 */
object DisplayUtils {
    private const val GRAPH_HEIGHT_DP = 280f
    private const val OFFSET_TOP_DP = 16f
    private const val OFFSET_BOTTOM_DP = 32f

    private var density = 1f

    @JvmField
    var yOffsetTop = OFFSET_TOP_DP

    @JvmField
    var yOffsetBottom = OFFSET_BOTTOM_DP

    fun initParams(context: Context) {
        density = context.resources.displayMetrics.density
        yOffsetTop = OFFSET_TOP_DP * density
        yOffsetBottom = OFFSET_BOTTOM_DP * density
    }

    fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    fun getScreenWidthPixels(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * Height in pixels of the listen graph, the review graph and the shared wave image.
     */
    fun getGraphHeightPx(): Float {
        return GRAPH_HEIGHT_DP * density
    }

    fun getYOffsetBottom(): Float {
        return yOffsetBottom
    }
}
