/*
 * Fills the questions list inside the activity's questions dialog page by page, branching on
 * activity.questionPage. Page 1 installs a vertical list with a new ClinicCommentsAdapter; later
 * pages append to that adapter's list, set its isEnded to whether the page came back empty, and
 * refresh it. A failed page 1 swaps the spinner for a retry icon, while a failed later page sets
 * the adapter's getCommentsFail so the list itself can show it. isDialog is kept only to be passed
 * back to getQuestions on a retry.
 */
package com.zenbelix.clinic.detail

import android.view.View
import android.widget.ImageView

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

class QuestionsDialogCallback(private val activity: SpecialProfileActivity, private val isDialog:Boolean): Callback<ArrayList<ClinicCommentsModel>> {

    override fun onResponse(call: Call<ArrayList<ClinicCommentsModel>>, response: Response<ArrayList<ClinicCommentsModel>>) {
        // A null body, including non-2xx replies, is handled as a failure, with its retry.
        if (response.body() == null)
            return onFailure(call, HttpException(response))
        // Page 1 builds a new adapter. Every !! here requires dialogQuestions to exist, or it
        // throws.
        if (activity.questionPage == 1) {
            // The layout manager is set before the adapter, so the list lays out vertically from
            // its first pass.
            activity.dialogQuestions?.findViewById<RecyclerView>(R.id.rv_questions)!!.layoutManager =
                LinearLayoutManager(
                    activity,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            // The last argument plays the part of isEnded in the else branch: it is true only when
            // page 1 came back empty.
            activity.dialogQuestions?.findViewById<RecyclerView>(R.id.rv_questions)!!.adapter =
                ClinicCommentsAdapter(
                    false,
                    true,
                    activity,
                    response.body()!!,
                    response.body()!!.isEmpty()
                )

            // Only page 1 hides the dialog's spinner; the later-page branch never touches it.
            activity.setGone(activity.dialogQuestions?.findViewById<MaterialProgressBar>(R.id.anim_loadingquestions)!!)
        } else {
            (activity.dialogQuestions?.findViewById<RecyclerView>(R.id.rv_questions)!!.adapter as ClinicCommentsAdapter).list.addAll(
                response.body()!!
            )
            (activity.dialogQuestions?.findViewById<RecyclerView>(R.id.rv_questions)!!.adapter as ClinicCommentsAdapter).isEnded =
                response.body()!!.isEmpty()
            (activity.dialogQuestions?.findViewById<RecyclerView>(R.id.rv_questions)!!.adapter as ClinicCommentsAdapter).notifyDataSetChanged()
        }
    }

    /**
     * Called by Retrofit and by onResponse for a null body; it branches on questionPage the same
     * way onResponse does.
     */
    override fun onFailure(call: Call<ArrayList<ClinicCommentsModel>>, t: Throwable) {
        // On page 1 a retry icon replaces the spinner. Tapping it restores the spinner and
        // requests again with the same isDialog.
        if (activity.questionPage == 1) {
            activity.setGone(activity.dialogQuestions?.findViewById<MaterialProgressBar>(R.id.anim_loadingquestions)!!)
            activity.setVisible(activity.dialogQuestions?.findViewById<ImageView>(R.id.iv_retryquestions)!!)
            // The listener is set anew on each page-1 failure and replaces the earlier one.
            activity.dialogQuestions?.findViewById<ImageView>(R.id.iv_retryquestions)!!.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    activity.setVisible(activity.dialogQuestions?.findViewById<MaterialProgressBar>(R.id.anim_loadingquestions)!!)
                    activity.setGone(activity.dialogQuestions?.findViewById<ImageView>(R.id.iv_retryquestions)!!)
                    // questionPage is not changed here, so the failed page 1 is requested again as
                    // page 1.
                    activity.getQuestions(isDialog)
                }
            })
        } else {
            (activity.dialogQuestions?.findViewById<RecyclerView>(R.id.rv_questions)!!.adapter as ClinicCommentsAdapter).getCommentsFail =
                true
            (activity.dialogQuestions?.findViewById<RecyclerView>(R.id.rv_questions)!!.adapter as ClinicCommentsAdapter).notifyDataSetChanged()
        }
    }
}
