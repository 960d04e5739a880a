package com.zenbelix.clinic.detail

import android.view.View

/**
 * Retrofit retry call using retry button for [SpecialProfileActivity]
 */
class SpecialProfileSimpleCommentsRetryListener(
        private val callback: SpecialProfileSimpleCommentsCallback) : View.OnClickListener {
    /**
     * Unlike the dialog retry, spinner and retry visibility are left unchanged.
     */
    override fun onClick(p0: View?) {
        callback.activity.getComments(callback.isDialog)
    }
}
