/*
 * Tracks the current page number and builds the search URL from keyword, service id and page, then
 * hands the fetch to the model. The model answers through getNewsListMTP, which picks a view
 * callback on a new thread. Both paths share page, so a response is read against the page of the
 * latest request.
 */
package com.zenbelix.mvp.search

import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.tools.Setting
import kotlin.concurrent.thread

class SearchPresenterImp(val view: SearchView, val model: SearchModel) : SearchPresenter {

    private var page = 1

    override fun getNewsListPTM(pageType: Int, keyword: String, serviceId: String) {

        // The first page starts over, the next page moves on by one, anything else reloads the
        // current page
        when (pageType) {
            Setting.lazyLoad_firstPage -> page = 1
            Setting.lazyLoad_nextPage -> ++page
        }

        // Service ids that start with "a", such as "a12", are searched as "0". "0" is also passed
        // on as the service id.
        if (serviceId.startsWith("a")) {
            model.getNewsList(this, Setting.getSearchListUrl(keyword, "0", page), "0")
        } else {
            model.getNewsList(this, Setting.getSearchListUrl(keyword, serviceId, page), serviceId)
        }

    }

    override fun getNewsListMTP(list: ArrayList<NewsItemModel>?, url: String?, serviceId: String) {
        // View callbacks run on this new thread, so the view must switch to the UI thread itself.
        thread {

            // A null list means failure. An empty page one means nothing was found, and an empty
            // later page means the end was reached.
            if (list == null) {
                view.getNewsListFailed()
                return@thread
            }

            if (list.isEmpty()) {
                if (page == 1) view.notFound()
                else view.updateNewsList(list)
            } else {
                if (page == 1) view.setNewsList(list, serviceId)
                else view.updateNewsList(list)
            }
        }
    }

    override fun onFailure() {}

}
