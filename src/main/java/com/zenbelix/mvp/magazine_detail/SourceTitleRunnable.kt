/*
 * Shows the source title in the activity's tv_detail_source view and attaches a
 * SourceLinkClickListener, which reads the activity and source back from this runnable.
 */
package com.zenbelix.mvp.magazine_detail

import android.widget.TextView
import com.zenbelix.R
import com.zenbelix.data.model.news.SourceModel

internal class SourceTitleRunnable(val activity: MagazineDetailActivity,
                                   val source: SourceModel) : Runnable {

    override fun run() {
        val tvSource = activity.findViewById<TextView>(R.id.tv_detail_source)
        tvSource.text = source.title

        tvSource.setOnClickListener(SourceLinkClickListener(this))
    }
}
