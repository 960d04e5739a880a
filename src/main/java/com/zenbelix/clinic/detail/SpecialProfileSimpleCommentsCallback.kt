/*
 * Handles the single comments request of the detail screen of [SpecialProfileActivity], outside
 * the dialog. It either shows a no-comments text or fills a horizontal list. On failure it shows a
 * retry icon wired to a listener that holds this callback and sends the request again with the
 * same isDialog.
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
 * Retrofit call class.
 */
class SpecialProfileSimpleCommentsCallback(val activity: SpecialProfileActivity, val isDialog: Boolean) : Callback<ArrayList<ClinicCommentsModel>> {

    override fun onResponse(call: Call<ArrayList<ClinicCommentsModel>>, response: Response<ArrayList<ClinicCommentsModel>>) {
        // A null body (an error status) is handled as a failure, with its retry.
        if (response.body() == null) return onFailure(call, HttpException(response))

        // No comments yet, so show the "no comment" text view

        if (response.body()!!.size == 0) {
            // Only the text is shown here, and the list is left without an adapter.
            activity.findViewById<TextView>(R.id.tv_detail_noComments)!!.visibility = View.VISIBLE
        } else {
            val rv = activity.findViewById<RecyclerView>(R.id.rv_detail_comments)
            // The true argument reverses the layout, so the first comment sits at the far end of
            // the row.
            rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true)
            // The list is never empty in this branch, so the last argument is always false.
            rv.adapter = ClinicCommentsAdapter(true, false, activity,
                    response.body()!!, response.body()!!.isEmpty())
        }

        // The loader is hidden in both branches.
        activity.setGone(activity.findViewById<MaterialProgressBar>(R.id.anim_detail_loadingComments)!!)
    }

    override fun onFailure(call: Call<ArrayList<ClinicCommentsModel>>, t: Throwable) {
        activity.setGone(activity.findViewById<MaterialProgressBar>(R.id.anim_detail_loadingComments)!!)
        activity.setVisible(activity.findViewById<ImageView>(R.id.iv_detail_retryComments)!!)
        activity.findViewById<ImageView>(R.id.iv_detail_retryComments)!!.setOnClickListener(SpecialProfileSimpleCommentsRetryListener(this))
    }
}
