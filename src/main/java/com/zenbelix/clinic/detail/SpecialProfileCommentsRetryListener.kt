/*
 * Restarts loading of the dialog's comments when the retry icon is tapped.
 */
package com.zenbelix.clinic.detail

import android.view.View
import android.widget.ImageView
import com.zenbelix.R
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * Retry scrolling comments callBack for [SpecialProfileActivity]
 */
class SpecialProfileCommentsRetryListener(
        private val callback: SpecialProfileCommentsCallback) : View.OnClickListener {
    /**
     * Shows the loader and hides the icon before calling getComments, and passes the callback's
     * isDialog unchanged so the new request matches the failed one.
     */
    override fun onClick(v: View?) {
        callback.activity.setVisible(callback.activity.dialogComments?.findViewById<MaterialProgressBar>(R.id.anim_loadingComments)!!)
        callback.activity.setGone(callback.activity.dialogComments?.findViewById<ImageView>(R.id.iv_retryComments)!!)
        callback.activity.getComments(callback.isDialog)
    }
}
