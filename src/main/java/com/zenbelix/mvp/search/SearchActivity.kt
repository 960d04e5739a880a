/*
 * Shows search results for a keyword and service id taken from the launching intent. onCreate
 * builds a presenter and asks it for the first page. The presenter then calls back setNewsList for
 * page one, updateNewsList for later pages, notFound or getNewsListFailed. The keyword and service
 * id are kept in fields so that the retry button can send the same request again.
 */
package com.zenbelix.mvp.search

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenbelix.R
import com.zenbelix.adapter.SearchListAdapter
import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.mvp.base.BaseActivity
import com.zenbelix.tools.Setting
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), SearchView {

    private var searchKeyword: String? = null
    private var serviceId: String? = null

    lateinit var presenter: SearchPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        searchKeyword = intent?.extras?.getString("KEYWORD")
        serviceId = intent?.extras?.getString("SID")

        presenter = SearchPresenterImp(this, SearchModelImp())
        // With no keyword, no request is made, and the title and cancel button are never set up.
        if (searchKeyword == null) return
        // The first-page type resets the presenter to page 1, so the result arrives through
        // setNewsList or notFound.
        presenter.getNewsListPTM(Setting.lazyLoad_firstPage, searchKeyword!!, serviceId!!)

        tv_search_title.text = "\u0646\u062a\u0627\u06cc\u062c \u062c\u0633\u062a\u062c\u0648\u06cc $searchKeyword"
        iv_search_cancel.setOnClickListener { finish() }
    }

    // Each call builds a new adapter around the given list. The last argument marks the list as
    // ended when page one came back empty.
    override fun setNewsList(newsList: ArrayList<NewsItemModel>, serviceId: String) {
        runOnUiThread {
            rv_search.layoutManager = LinearLayoutManager(this)
            rv_search.adapter = SearchListAdapter(
                this,
                newsList,
                presenter,
                searchKeyword!!,
                serviceId,
                newsList.size == 0
            )

            rv_search.animate().alpha(1.0f).duration = Setting.animationDuration
            setGone(anim_loading)
        }
    }

    override fun updateNewsList(newsList: ArrayList<NewsItemModel>) {
        // The presenter calls back from a worker thread, so the list changes on the UI thread.
        runOnUiThread {
            // A later page that arrives before any adapter exists is dropped.
            if (rv_search.adapter == null) return@runOnUiThread

            (rv_search.adapter as SearchListAdapter).list.addAll(newsList)
            (rv_search.adapter as SearchListAdapter).isEnded =
                newsList.size == 0

            (rv_search.adapter as SearchListAdapter).notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        getBanner()
    }

    // A visible loading animation means the first load failed, so the retry button is shown.
    // Otherwise a later page failed, and the adapter is flagged instead.
    override fun getNewsListFailed() = runOnUiThread {

        if (anim_loading.visibility == View.VISIBLE) {
            setGone(anim_loading)
            setVisible(iv_loading_refresh)
            iv_loading_refresh.setOnClickListener {
                setGone(iv_loading_refresh)
                setVisible(anim_loading)
                // The retry type retries the current page without changing the page number.
                presenter.getNewsListPTM(Setting.lazyLoad_retry, searchKeyword!!, serviceId!!)
            }
        } else {
            if (rv_search.adapter == null) return@runOnUiThread

            (rv_search.adapter as SearchListAdapter).getNewListFail = true

            (rv_search.adapter as SearchListAdapter).notifyDataSetChanged()
        }


    }

    override fun notFound() {
        setGone(anim_loading)
        setVisible(tv_search_notFound)
    }

}
