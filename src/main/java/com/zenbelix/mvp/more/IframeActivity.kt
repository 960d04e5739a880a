/*
 * Shows the page named by the "URL" intent extra in a WebView, and closes itself when it cannot.
 * The layout is inflated first. The extra is checked next, and only then is the WebView configured
 * and loaded, so a failure at any step calls finish() without touching later views.
 */
package com.zenbelix.mvp.more

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import com.zenbelix.R
import com.zenbelix.mvp.base.BaseActivity

class IframeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflating the WebView layout can throw, for example when no WebView provider is
        // available, so the failure is caught here.
        try {
            setContentView(R.layout.activity_iframe)
        }
        catch (e:Exception){
            runOnUiThread {
                toast("در حال حاضر امکان باز کردن مطلب وجود ندارد")
            }
            finish()
            // The return stops onCreate before findViewById runs against a layout that was never
            // set.
            return
        }

        if (intent?.extras != null) {
            // The key must be present and must map to a non-null String, because the value is read
            // with !! below.
            if (this.intent.extras!!.containsKey("URL")) {
                val iframe_webView = findViewById<WebView>(R.id.wv_iframe)
                iframe_webView.webChromeClient = WebChromeClient()
                iframe_webView.isHorizontalScrollBarEnabled = false
                iframe_webView.settings.apply {
                    useWideViewPort = true
                    loadWithOverviewMode = true
                    allowFileAccess = false
                    builtInZoomControls = false
                    displayZoomControls = false
                    // JavaScript is on and file access is off, and LOAD_NO_CACHE makes every load
                    // fetch from the network.
                    javaScriptEnabled = true
                    cacheMode = WebSettings.LOAD_NO_CACHE
                }
                iframe_webView.loadUrl(this.intent.extras!!.getString("URL")!!)

                // The back listener is only attached when a page was loaded, since every other
                // branch has already called finish().
                findViewById<ImageView>(R.id.iv_toolbar_back).setOnClickListener {
                    finish()
                }
            } else {
                finish()
            }
        } else {
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        // getBanner() runs on every resume, not only on the first creation.
        getBanner()
    }

}
