/*
 * Shares the clinic as plain text through the system chooser.
 */
package com.zenbelix.clinic.detail

import android.content.Intent
import android.view.View
import com.zenbelix.tools.AppController

/**
 * Share button listener of [SpecialProfileActivity]
 */
class SpecialProfileDetailShareListener(
        private val callback: GetDetailCallback,
        private val numbers: ArrayList<String>) : View.OnClickListener {

    override fun onClick(p0: View?) {
        AppController.sendToFirebaseAnalytics("clinic_detail_share")
        // Starts with a newline and ends each number with one, so ["111", "222"] gives
        // "\n111\n222\n" and puts each number on its own line between the title and the address.
        var numbersText = "\n"
        for (number in numbers) numbersText += number + "\n"

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // The text is a fixed header, then the title, the numbers, the address and a link ending
        // in data.id.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "کلینیک نمونه: \n\n"
                + callback.activity.data.title
                + numbersText
                + callback.activity.data.address
                + "\n" + " \nhttps://clinic.example/ad/" + callback.activity.data.id)

        callback.activity.startActivity(Intent.createChooser(shareIntent, "اشتراک آگهی"))
    }
}
