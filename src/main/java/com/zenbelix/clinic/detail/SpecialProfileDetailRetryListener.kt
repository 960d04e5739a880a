/*
 * Reloads the detail after a failed load.
 */
package com.zenbelix.clinic.detail

import android.view.View
import android.widget.ImageView
import com.zenbelix.R

/**
 * Retry Button listener of [SpecialProfileActivity]
 */
class SpecialProfileDetailRetryListener(private val callback: GetDetailCallback) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Hides the refresh icon first so it does not stay visible while getDetail runs again.
        callback.activity.setGone(callback.activity.findViewById<ImageView>(R.id.iiv_loading_refresh)!!)
        callback.activity.getDetail()
    }
}
