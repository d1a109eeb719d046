/*
 * Shows a web page in an in-app WebView, taking the address and an optional nav title from the
 * launching intent extras. The page client shows the progress bar when a load starts and hides it
 * when the load ends, while the chrome client feeds it the load percentage. setDefaultWebSettings
 * configures caching, zoom, JavaScript, storage and file access. The back button closes the
 * screen.
 */
package com.example.hibaby.function.my

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.example.hibaby.R
import com.example.hibaby.common.BaseActivity

class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // Both extras must be present in the bundle; if a key is missing, toString turns the null
        // into the text "null", not into an empty string.
        val urls = intent.extras!!.get("URL").toString()
        val title = intent.extras!!.get("TITLE").toString()
        if (title.isNotEmpty()) {
            findViewById<TextView>(R.id.nav_title).text = title
        }
        findViewById<Button>(R.id.nav_back).setOnClickListener {
            finish()
        }
        findViewById<WebView>(R.id.webView).loadUrl(urls)
        findViewById<WebView>(R.id.webView).webViewClient = webClient
        findViewById<WebView>(R.id.webView).webChromeClient = chromeWebClient
        setDefaultWebSettings()
    }

    /**
     * Shows the progress bar on every page start and hides it on finish, so redirects and link
     * clicks each flash it again.
     */
    private var webClient:WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning false keeps every link inside this WebView instead of handing it to
            // another app.
            return false
        }
    }

    private var chromeWebClient:WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // From API 24 the progress change is animated; older versions set the value directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<ProgressBar>(R.id.progressBar).setProgress(newProgress, true)
            } else {
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
            }
        }
    }

    private fun setDefaultWebSettings() {
        val webSetting = findViewById<WebView>(R.id.webView).settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may not load HTTP subresources.
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSetting.loadWithOverviewMode = true
        //更改默认的缓存模式，不使用缓存
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        // With loadWithOverviewMode, this makes wide pages start zoomed out to fit the screen
        // width.
        webSetting.useWideViewPort = true
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        // Pinch zoom stays on through builtInZoomControls, while the on-screen zoom buttons stay
        // hidden.
        webSetting.displayZoomControls = false
        //网页支持手势缩放
        webSetting.builtInZoomControls = true
        // Fixes the text at 100 percent, so the system font scale does not resize page text.
        webSetting.textZoom = 100
        //开启应用APPcache功能
        webSetting.setAppCacheEnabled(true)
        // getDir creates a private app directory if needed; its path becomes the app cache
        // location.
        val appCachePath: String = baseContext.getDir("appCache", Context.MODE_PRIVATE).path
        webSetting.setAppCachePath(appCachePath)
        // File URLs are blocked, and so is cross-origin access from file pages.
        webSetting.setAllowFileAccess(false)
        webSetting.allowFileAccessFromFileURLs = false
        webSetting.allowUniversalAccessFromFileURLs = false
        webSetting.databaseEnabled = true
        webSetting.savePassword = false
        webSetting.saveFormData = false
        // Appends an app marker to the platform user agent sent with each request.
        webSetting.userAgentString = webSetting.userAgentString + "examplecorp hibaby-app"
        webSetting.loadsImagesAutomatically = true
    }
}
