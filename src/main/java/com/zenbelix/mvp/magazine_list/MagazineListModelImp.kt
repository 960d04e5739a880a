/*
 * Fetches a news list asynchronously through Retrofit and returns the result to the presenter that
 * asked for it. The URL and sort type pass through unchanged, so the presenter has them when the
 * reply arrives.
 */
package com.zenbelix.mvp.magazine_list

import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.tools.Setting
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MagazineListModelImp : MagazineListModel {

    override fun getNewsList(presenter: MagazineListPresenter, url: String, sortType: Setting.SortType) {
        val apiService: ApiService = ApiClient.getClient()!!.create(ApiService::class.java)
        val call: Call<ArrayList<NewsItemModel>> =
                apiService.getNewsList(url)

        // enqueue returns at once, so this method ends before any result exists. Both outcomes
        // reach the presenter later through getNewsListMTP.
        call.enqueue(object : Callback<ArrayList<NewsItemModel>> {
            override fun onFailure(call: Call<ArrayList<NewsItemModel>>, t: Throwable) {
                t.printStackTrace()
                // A null list is how the presenter learns the request failed.
                presenter.getNewsListMTP(null, url, sortType)
            }

            // Retrofit gives a null body for an unsuccessful HTTP status, so that case takes the
            // same failure path in the presenter.
            override fun onResponse(
                call: Call<ArrayList<NewsItemModel>>,
                response: Response<ArrayList<NewsItemModel>>
            ) {
                // No network response means the body was served from the cache
                presenter.getNewsListMTP(response.body(), url, sortType, response.raw()?.networkResponse() == null)
            }
        })
    }


}
