/*
 * Implements TemplateContract.IView with empty loading-dialog and toast methods and returns itself
 * as the context.
 */
package com.example.hibaby.template

import android.content.Context
import android.support.v7.app.AppCompatActivity

class TemplateActivity : AppCompatActivity(), TemplateContract.IView {
    override fun showViewLoadingDialog() {
    }

    override fun showViewLoadingDialog(title: String, message: String) {
    }

    override fun getContext(): Context = this

    override fun showViewToast(message: String?) {
    }

    override fun dismissViewLoadingDialog() {
    }
}
