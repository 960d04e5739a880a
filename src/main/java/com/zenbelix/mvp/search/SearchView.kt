/*
 * Callbacks the presenter uses to show first pages, more pages, failures and empty results.
 */
package com.zenbelix.mvp.search

import com.zenbelix.data.model.news.NewsItemModel

interface SearchView {
    fun setNewsList(newsList: ArrayList<NewsItemModel>, serviceId: String)
    fun updateNewsList(newsList: ArrayList<NewsItemModel>)
    fun getNewsListFailed()
    fun notFound()
}
