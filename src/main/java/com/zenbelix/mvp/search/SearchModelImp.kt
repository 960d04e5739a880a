/*
 * Requests a news list from url for the search screen and always hands the outcome to
 * presenter.getNewsListMTP, with serviceId passed through unchanged. enqueue runs the call
 * asynchronously and delivers exactly one of the two callbacks later, so this method returns
 * before any result exists.
 */
package com.zenbelix.mvp.search

import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import com.zenbelix.data.model.news.NewsItemModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchModelImp : SearchModel {
    override fun getNewsList(presenter: SearchPresenter, url: String, serviceId: String) {

        // The !! throws at once if ApiClient.getClient() returns null, before any callback is
        // registered.
        val call = ApiClient.getClient()!!.create(ApiService::class.java).getNewsList(url)

        call.enqueue(object : Callback<ArrayList<NewsItemModel>> {
            override fun onResponse(call: Call<ArrayList<NewsItemModel>>, response: Response<ArrayList<NewsItemModel>>) {
                // Every HTTP response is passed on. body() is null for a non-2xx status, which the
                // presenter treats as failure.
                presenter.getNewsListMTP(response.body(), null, serviceId)
            }

            override fun onFailure(call: Call<ArrayList<NewsItemModel>>, t: Throwable) {
                t.printStackTrace()
                // url is non-null only on this path, paired with a null list.
                presenter.getNewsListMTP(null, url, serviceId)
            }
        })

    }

}
