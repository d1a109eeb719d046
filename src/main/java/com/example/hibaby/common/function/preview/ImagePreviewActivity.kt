/*
 * Callers use open with a url, and onCreate reads it back under the same extra key and hands the
 * parsed Uri to the BigImageView.
 */
package com.example.hibaby.common.function.preview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager

import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity
import com.github.piasy.biv.view.BigImageView

/**
 * 图片预览: shows the image at a url (e.g. "file://" + path) full screen through BigImageViewer.
 */
class ImagePreviewActivity : BaseActivity() {

    companion object {
        private const val INTENT_URL = "preview_url"

        fun open(context: Context, url: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra(INTENT_URL, url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing FLAG_FULLSCREEN as both flags and mask hides the status bar for the preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_image_preview)

        // If the layout has no previewImage view, the safe call skips loading instead of failing.
        findViewById<BigImageView>(R.id.previewImage)?.showImage(Uri.parse(intent.getStringExtra(INTENT_URL)))
    }
}
