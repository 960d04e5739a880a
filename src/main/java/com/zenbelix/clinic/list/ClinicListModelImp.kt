/*
 * Fetches the clinic list asynchronously through Retrofit and always reports the outcome to the
 * presenter's getNewsListMTP. A received response passes on its body and a cache flag, and a
 * failure passes null items.
 */
package com.zenbelix.clinic.list

import com.zenbelix.clinic.model.ListItemModel
import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClinicListModelImp: ClinicListModel
{
    override fun getNewsList(presenter: ClinicListPresenter, url: String)
    {
        // If ApiClient.getClient() returns null, the !! throws before any request is made.
        ApiClient.getClient()!!.create(ApiService::class.java).getClinicList(url).enqueue(object: Callback<ArrayList<ListItemModel>> {
            // Any HTTP response lands here, so the body may be null for error statuses.
            // isFromCache is true when the raw OkHttp response has no network response, meaning it
            // was served from cache.
            override fun onResponse(call: Call<ArrayList<ListItemModel>>, response: Response<ArrayList<ListItemModel>>) { presenter.getNewsListMTP(response.body(), url, response.raw()?.networkResponse() == null) }
            override fun onFailure(call: Call<ArrayList<ListItemModel>>, t: Throwable) {
                t.printStackTrace()
                // Reports null items, and isFromCache keeps its default of false.
                presenter.getNewsListMTP(null, url)
            }
        })
    }
}
