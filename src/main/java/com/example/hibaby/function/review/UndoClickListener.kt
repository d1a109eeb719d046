/*
 * Click handler that rebinds the row at a fixed position in the fragment's list adapter.
 */
package com.example.hibaby.function.review

import android.view.View

internal class UndoClickListener(private val fragment: ReviewFragment,private val position : Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.adapter?.notifyItemChanged(position)
    }
}
