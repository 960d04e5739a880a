/*
 * Logs an analytics event when the question button is tapped, then asks the activity to show its
 * add-question dialog.
 */
package com.zenbelix.clinic.detail

import android.view.View
import com.zenbelix.tools.AppController

/**
 * Question button listener of [SpecialProfileActivity]
 */
class SpecialProfileDetailQuestionListener(
        private val callback: GetDetailCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppController.sendToFirebaseAnalytics("clinic_bottom_question_button")

        callback.activity.showAddQuestionDialog()
    }
}
