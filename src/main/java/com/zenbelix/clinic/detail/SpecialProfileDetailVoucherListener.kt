/*
 * Opens the discount voucher page for the clinic.
 */
package com.zenbelix.clinic.detail

import android.content.Intent
import android.view.View
import com.zenbelix.mvp.more.IframeActivity

/**
 * Discount Voucher button listener of [SpecialProfileActivity]
 */
class SpecialProfileDetailVoucherListener(
        private val callback: GetDetailCallback) : View.OnClickListener {

    override fun onClick(p0: View?) {
        // IframeActivity receives the page address in the "URL" extra, built from the activity's
        // data.id.
        callback.activity.startActivity(Intent(callback.activity, IframeActivity::class.java)
                .putExtra("URL", "https://clinic.example/discountvoucher/${callback.activity.data.id}"))
    }
}
