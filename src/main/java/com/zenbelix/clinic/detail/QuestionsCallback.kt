/*
 * Turns the questions reply into the profile's horizontal questions strip, or into an empty-state
 * label, and then hides the strip's spinner. On failure it shows a retry icon whose listener is
 * built around this same callback object, so a retry answers here again.
 */
package com.zenbelix.clinic.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.R
import com.zenbelix.clinic.adapter.detail.ClinicCommentsAdapter
import com.zenbelix.clinic.model.ClinicCommentsModel
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Retrofit callback that fills the questions strip on SpecialProfileActivity. isDialog is not read
 * here.
 */
class QuestionsCallback(val activity: SpecialProfileActivity, val isDialog: Boolean):Callback<ArrayList<ClinicCommentsModel>>
{
    override fun onResponse(call: Call<ArrayList<ClinicCommentsModel>>, response: Response<ArrayList<ClinicCommentsModel>>)
    {
        with(activity) {
            // A null body (an error status) is handled as a failure, with its retry.
            if (response.body() == null) return this@QuestionsCallback.onFailure(call, HttpException(response))
            // An empty list shows only the no-question label, and the strip gets no adapter.
            if (response.body()!!.size == 0) findViewById<TextView>(R.id.tv_detail_noQuestion).visibility = View.VISIBLE
            else {
                findViewById<RecyclerView>(R.id.rv_detail_questions).apply {
                    // With reverseLayout set to true, the first question sits at the far end of
                    // the horizontal strip.
                    layoutManager = LinearLayoutManager(this@with, RecyclerView.HORIZONTAL, true)
                    // The last argument is always false here, because this branch only runs for a
                    // non-empty list.
                    adapter = ClinicCommentsAdapter(false, false, this@with, response.body()!!, response.body()!!.isEmpty())
                }
            }

            // The spinner is hidden on both branches, once the body is known to be non-null.
            setGone(findViewById<MaterialProgressBar>(R.id.anim_detail_loadingQuestions))
        }
    }

    /**
     * Reached both from Retrofit errors and from onResponse for a null body; in either case the
     * strip stays without items and only the retry icon is offered.
     */
    override fun onFailure(call: Call<ArrayList<ClinicCommentsModel>>, t: Throwable)
    {
        with(activity) {
            // The spinner goes first, so the retry icon never shows beside a running spinner.
            setGone(findViewById<MaterialProgressBar>(R.id.anim_detail_loadingQuestions))
            setVisible(findViewById<ImageView>(R.id.iv_detail_retryQuestions))
            // Each failure sets the listener again, which replaces any earlier one on the retry
            // icon.
            findViewById<ImageView>(R.id.iv_detail_retryQuestions).setOnClickListener(GetQuestionsRetryClickListener(this@QuestionsCallback))
        }
    }
}
