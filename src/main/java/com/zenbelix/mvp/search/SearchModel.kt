/*
 * Fetches one page of search results and reports back to the presenter.
 */
package com.zenbelix.mvp.search

interface SearchModel {
    fun getNewsList(presenter: SearchPresenter, url: String, serviceId: String)
}
