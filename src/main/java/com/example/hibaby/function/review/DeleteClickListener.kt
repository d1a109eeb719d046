/*
 * Click handler for a row's delete overlay that asks the fragment's presenter to delete the record
 * it was built with.
 */
package com.example.hibaby.function.review

import android.view.View

import com.example.hibaby.common.sql.ShareDataVo

internal class DeleteClickListener(private val fragment: ReviewFragment,private val model : ShareDataVo) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.reviewPresenter?.deleteItem(model)
    }
}
