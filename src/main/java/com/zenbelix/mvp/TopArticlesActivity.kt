/*
 * Shows the top-articles screen: onCreate sets the layout, makes the toolbar back icon finish the
 * activity, and starts the first fetch through getList, whose Retrofit call reports to
 * TopArticlesListCallback.
 */
package com.zenbelix.mvp

import android.os.Bundle
import com.zenbelix.R
import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import com.zenbelix.mvp.base.BaseActivity
import kotlinx.android.synthetic.main.activity_top_articles.*

class TopArticlesActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_top_articles)

    iv_toolbar_back.setOnClickListener {
      finish()
    }

    getList()
  }

  // Internal so the retry listener can run the fetch again; each call builds a fresh service and
  // call.
  internal fun getList() {
    val topArticlesService = ApiClient.getClient()!!.create(ApiService::class.java)
    val call = topArticlesService.getTopArticles()
    call.enqueue(TopArticlesListCallback(this))
  }

}
