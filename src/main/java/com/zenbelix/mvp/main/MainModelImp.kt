/*
 * Runs the main screen's two network requests asynchronously through an ApiService built from
 * ApiClient and hands each result to the presenter. Success and failure both end in the same
 * presenter method, with null standing for failure.
 */
package com.zenbelix.mvp.main

import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import com.zenbelix.data.model.AppConfigModel
import com.zenbelix.data.model.AppDataModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainModelImp : MainModel {
    override fun getConfigDataModel(presenter: MainPresenter) {
        // ApiClient.getClient() must return a client before this runs; the !! throws otherwise.
        val apiService = ApiClient.getClient()!!.create(ApiService::class.java)
        val call = apiService.appConfig

        call.enqueue(object : Callback<ArrayList<AppConfigModel>> {
            override fun onResponse(call: Call<ArrayList<AppConfigModel>>, response: Response<ArrayList<AppConfigModel>>) {
                // The whole Response is passed on, so the presenter has to check the status and
                // body itself. Retrofit delivers HTTP error responses here, not in onFailure.
                presenter.getConfigDataMTP(response)
            }

            override fun onFailure(call: Call<ArrayList<AppConfigModel>>, t: Throwable) {
                presenter.getConfigDataMTP(null)
            }
        })
    }

    override fun getAppDataModel(presenter: MainPresenter, isFirstOpen: Boolean) {
        val apiService = ApiClient.getClient()!!.create(ApiService::class.java)
        val call = apiService.appData

        call.enqueue(object : Callback<AppDataModel> {
            override fun onResponse(call: Call<AppDataModel>, response: Response<AppDataModel>) {
                // Only the body is passed. A non-2xx response gives a null body, so the presenter
                // sees it the same way as a network failure. isFirstOpen is passed back unchanged.
                presenter.getAppDataMTP(response.body(), isFirstOpen)
            }

            override fun onFailure(call: Call<AppDataModel>, t: Throwable) {
                presenter.getAppDataMTP(null, isFirstOpen)
            }
        })
    }
}
