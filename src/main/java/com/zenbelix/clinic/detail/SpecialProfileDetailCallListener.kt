/*
 * Opens the phone dialer for the clinic.
 */
package com.zenbelix.clinic.detail

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zenbelix.tools.AppController

/**
 * Button listener of [SpecialProfileActivity]
 */
class SpecialProfileDetailCallListener(private val callback: GetDetailCallback,
                                       private val numbers: ArrayList<String>) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppController.sendToFirebaseAnalytics("clinic_bottom_call_button")
        // ACTION_DIAL only fills the dialer with the last entry of numbers, so ["111", "222"]
        // fills in 222, and an empty list makes last() throw.
        callback.activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${numbers.last()}")))
    }
}
