/*
 * Handles the Retrofit result for each comments page request in the dialog of
 * [SpecialProfileActivity]. Both methods read activity.commentPage. Page 1 builds the list inside
 * activity.dialogComments, and later pages append to the adapter that page 1 created, so page 1
 * must succeed first. A failure on page 1 shows a retry icon wired to a listener that holds this
 * callback, while a failure on a later page only flags the adapter.
 */
package com.zenbelix.clinic.detail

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

/**
 * Retrofit calls Comments callBack for [SpecialProfileActivity]
 */
class SpecialProfileCommentsCallback(val activity: SpecialProfileActivity,
                                     val isDialog: Boolean) : Callback<ArrayList<ClinicCommentsModel>> {

    override fun onResponse(call: Call<ArrayList<ClinicCommentsModel>>, response: Response<ArrayList<ClinicCommentsModel>>) {
        // A null body (an error status) is handled as a failure, with its retry.
        if (response.body() == null) return onFailure(call, HttpException(response))

        // Page 1 replaces any existing adapter, and an empty first page passes true as the last
        // adapter argument.
        if (activity.commentPage == 1) {
            val rv = activity.dialogComments?.findViewById<RecyclerView>(R.id.rv_comments)!!
            rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            rv.adapter = ClinicCommentsAdapter(true, true, activity,
                    response.body()!!, response.body()!!.isEmpty())

            activity.setGone(activity.dialogComments?.findViewById<MaterialProgressBar>(R.id.anim_loadingComments)!!)
        } else {
            // The cast assumes page 1 already set a ClinicCommentsAdapter, and it throws if none
            // is set.
            val rv = activity.dialogComments?.findViewById<RecyclerView>(R.id.rv_comments)!!
            val adapter = rv.adapter as ClinicCommentsAdapter
            adapter.list.addAll(response.body()!!)
            // An empty page marks the end, so if page 3 returns no items, isEnded becomes true.
            adapter.isEnded = response.body()!!.isEmpty()
            adapter.notifyDataSetChanged()
        }
    }

    override fun onFailure(call: Call<ArrayList<ClinicCommentsModel>>, t: Throwable) {
        if (activity.commentPage == 1) {
            activity.setGone(activity.dialogComments?.findViewById<MaterialProgressBar>(R.id.anim_loadingComments)!!)
            activity.setVisible(activity.dialogComments?.findViewById<ImageView>(R.id.iv_retryComments)!!)
            activity.dialogComments?.findViewById<ImageView>(R.id.iv_retryComments)!!
                    .setOnClickListener(SpecialProfileCommentsRetryListener(this))
        } else {
            // Later pages keep the items already loaded and only set getCommentsFail for the
            // adapter to show.
            val rv = activity.dialogComments?.findViewById<RecyclerView>(R.id.rv_comments)!!
            val adapter = rv.adapter as ClinicCommentsAdapter
            adapter.apply {
                getCommentsFail = true
            }.notifyDataSetChanged()
        }
    }
}
