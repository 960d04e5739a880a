/*
 * Links the view's page requests to the model's results and failures.
 */
package com.zenbelix.mvp.search

import com.zenbelix.data.model.news.NewsItemModel

interface SearchPresenter {
    fun getNewsListPTM(pageType: Int, keyword: String, serviceId: String)
    fun getNewsListMTP(list: ArrayList<NewsItemModel>?, url: String?, serviceId: String)
    fun onFailure()
}
