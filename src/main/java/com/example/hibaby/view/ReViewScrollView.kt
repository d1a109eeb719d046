/*
 * Passes each horizontal scroll change on to one optional listener, after the base class has
 * handled it. With no listener set, scrolling works as usual and nothing is reported.
 */
package com.example.hibaby.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * Horizontal scroll view that reports every scroll to its ScrollViewListener.
 */
class ReViewScrollView : HorizontalScrollView {

    private var scrollViewListener: ScrollViewListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setScrollViewListener(listener: ScrollViewListener?) {
        // Replaces any earlier listener, and null stops the reporting.
        scrollViewListener = listener
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        scrollViewListener?.onScrollChanged(this, x, y, oldx, oldy)
    }

    interface ScrollViewListener {
        fun onScrollChanged(scrollView: ReViewScrollView, x: Int, y: Int, oldx: Int, oldy: Int)
    }
}
