/*
 * Logs a source_click analytics event, then opens the source's URL with an ACTION_VIEW intent
 * started from the runnable's activity.
 */
package com.zenbelix.mvp.magazine_detail

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zenbelix.tools.AppController

internal class SourceLinkClickListener(private val outer: SourceTitleRunnable)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        AppController.sendToFirebaseAnalytics("source_click")
        // Any exception thrown while launching is dropped, so the click simply has no effect.
        try {
            outer.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(outer.source.url)))
        } catch (e: Exception) {
            // ignored when no app can open the link
        }
    }
}
