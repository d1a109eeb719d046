package com.example.hibaby.function.review

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import com.example.hibaby.R

/**
 * Swiping a row toward END does not remove it. It reveals a delete overlay whose click asks the
 * presenter to delete that record.
 */
internal class SwipeDeleteCallback(private val fragment: ReviewFragment) :
    ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // No drag directions, and swiping only toward END.
        return makeMovementFlags(0, ItemTouchHelper.END)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (viewHolder.itemView.findViewById<View>(R.id.deleteIC) != null) {

            val deleteOverlay = viewHolder.itemView.findViewById<View>(R.id.deleteOverlay)

            val drawable = fragment.activity!!.resources.getDrawable(R.drawable.recycler_delete_bg)
            // adapterPosition can be -1 or stale during layout changes, so it is bounds-checked
            // against dataModel before indexing.
            if (viewHolder.adapterPosition >= 0 && viewHolder.adapterPosition < fragment.dataModel.size){
                val model = fragment.dataModel[viewHolder.adapterPosition]

                if (deleteOverlay != null) {

                    deleteOverlay.background = drawable
                    deleteOverlay.visibility = View.VISIBLE
                    deleteOverlay.isClickable = true
                    deleteOverlay.isEnabled = true

                    deleteOverlay.setOnClickListener(DeleteClickListener(fragment, model))
                }
            }

        }
        // Rebinds the swiped row so it returns to view instead of staying swiped out. The payload
        // keeps this holder for the row, so the overlay shown on it stays (a change without one
        // swaps in a fresh holder).
        if (null != fragment.adapter) fragment.adapter!!.notifyItemChanged(viewHolder.adapterPosition, R.id.deleteOverlay)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, viewHolder1: RecyclerView.ViewHolder): Boolean {
        return false
    }

    /**
     * A swipe counts once the row moves 20% of its width.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder?): Float {
        return 0.2f
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        return 0.22f
    }

    override fun getSwipeVelocityThreshold(defaultValue: Float): Float {
        return 0f
    }

    /**
     * The row follows the finger only while it is held. Once let go it is drawn in place, as the
     * helper would otherwise keep a swiped row out of view for as long as it stays in the list.
     */
    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, if (isCurrentlyActive) dX else 0f, dY, actionState, isCurrentlyActive)
    }
}
