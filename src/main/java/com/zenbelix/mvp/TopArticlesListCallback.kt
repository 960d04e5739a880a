/*
 * Handles the result of the top-articles request. On success it fills the list, attaches a search
 * watcher that keeps the same response, and hides the loading layout. On failure it swaps the
 * loading animation for a refresh icon whose click sends the request again.
 */
package com.zenbelix.mvp

import androidx.recyclerview.widget.LinearLayoutManager
import com.zenbelix.adapter.TopArticlesAdapter
import com.zenbelix.data.model.TopArticleModel
import kotlinx.android.synthetic.main.activity_top_articles.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class TopArticlesListCallback(val activity: TopArticlesActivity) : Callback<ArrayList<TopArticleModel>> {
  override fun onResponse(call: Call<ArrayList<TopArticleModel>>, response: Response<ArrayList<TopArticleModel>>) {
    // A response with no body (an error status) is handled as a failure, with its retry.
    if (response.body() == null) return onFailure(call, HttpException(response))

    with(activity.rv_topArticles) {
      layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
      adapter = TopArticlesAdapter(activity, response.body()!!)
    }

    with(activity.et_topArticles_search) {
      addTextChangedListener(TopArticlesSearchWatcher(this@TopArticlesListCallback, response))
    }

    // cl_loading is only hidden here, so it stays on screen through failures and retries until a
    // list arrives.
    activity.run { setGone(cl_loading) }
  }

  override fun onFailure(call: Call<ArrayList<TopArticleModel>>, t: Throwable) {
    t.printStackTrace()

    activity.run {
      setVisible(iiv_loading_refresh)
      setGone(anim_loading)
      setGone(iv_loading)
    }

    // The listener gets this callback so it can reach the activity and rerun getList.
    activity.iiv_loading_refresh.setOnClickListener(TopArticlesRetryListener(this))
  }
}
