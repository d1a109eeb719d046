/*
 * Supplies the review screen's toast texts, mostly by resolving string resources through the given
 * Context.
 */
package com.example.hibaby.function.review

import android.content.Context

import com.example.hibaby.R

class ReViewMessage(private val context: Context) : ReViewContract.ITipMessage {
    override fun showReviewOpenDbError(): String {
        return getString(R.string.review_open_db_error)
    }

    private fun getString(id: Int): String {
        return context.resources.getString(id)
    }

    override fun showNetWorkError(): String {
        return getString(R.string.app_error_network)
    }

    override fun showDeleteRecordSuccess(): String {
        // Returns a literal rather than a resource, so this text does not change with the
        // Context's resources.
        return "删除成功"
    }
}
