/*
 * Filters the loaded articles as the search text changes. afterTextChanged keeps the titles that
 * contain the typed text, case-sensitively, and sets a new adapter with that subset; the other two
 * watcher methods do nothing.
 */
package com.zenbelix.mvp

import android.text.Editable
import android.text.TextWatcher
import com.zenbelix.adapter.TopArticlesAdapter
import com.zenbelix.data.model.TopArticleModel
import kotlinx.android.synthetic.main.activity_top_articles.*
import retrofit2.Response

class TopArticlesSearchWatcher(val callback: TopArticlesListCallback, val response: Response<ArrayList<TopArticleModel>>) : TextWatcher {
  override fun afterTextChanged(s: Editable?) {
    val list = arrayListOf<TopArticleModel>()
    val articles = response.body()!!

    articles.forEach {
      // An empty query matches every title, so clearing the field brings back the full list.
      if (it.title.contains(s.toString())) {
        list.add(it)
      }
    }

    with(callback.activity.rv_topArticles) {
      adapter = TopArticlesAdapter(callback.activity, list)
    }
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
