/*
 * Click listener that repeats the questions request with the callback's activity and dialog flag.
 */
package com.zenbelix.clinic.detail

import android.view.View

internal class GetQuestionsRetryClickListener(private val callback: QuestionsCallback) : View.OnClickListener {

    override fun onClick(v: View?) {
        callback.activity.getQuestions(callback.isDialog)
    }
}
