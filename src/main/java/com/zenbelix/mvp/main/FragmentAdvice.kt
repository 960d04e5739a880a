/*
 * Shows one web page inside a fragment. The layout is inflated once, its WebView is set up and
 * pointed at a fixed address, and every later onCreateView call hands back that same view.
 */
package com.zenbelix.mvp.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.zenbelix.R
import com.zenbelix.mvp.base.BaseFragment

class FragmentAdvice : BaseFragment() {

    private var mView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Returning the cached view keeps the page that is already loaded, so a recreated fragment
        // view does not fetch it again.
        if (mView != null)
            return mView

        mView = inflater.inflate(R.layout.fragment_advice, container, false)

        val wvMoshavere: WebView = mView!!.findViewById(R.id.wv_moshavere)
        wvMoshavere.webChromeClient = WebChromeClient()
        val webSetting = wvMoshavere.getSettings()
        webSetting.setUseWideViewPort(true)
        webSetting.setLoadWithOverviewMode(true)
        webSetting.setAllowFileAccess(false)
        webSetting.setBuiltInZoomControls(false)
        webSetting.setDisplayZoomControls(false)
        webSetting.setJavaScriptEnabled(true)
        // LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE)
        wvMoshavere.loadUrl("https://advice.app.example/")

        return mView
    }
}
