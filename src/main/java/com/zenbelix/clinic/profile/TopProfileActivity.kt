/*
 * Screen that fetches a clinic list through Retrofit and shows it in a vertical RecyclerView via
 * ListAdapter. getNewsList runs once in onCreate and again on each pull-to-refresh or tap on the
 * retry icon. Both callbacks stop the refresh spinner first. A successful, non-empty body installs
 * a new adapter and hides the loading and retry views. An empty body, an error status or a failure
 * shows the retry icon instead.
 */
package com.zenbelix.clinic.profile

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenbelix.R
import com.zenbelix.clinic.model.ListItemModel
import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import com.zenbelix.mvp.base.BaseActivity
import kotlinx.android.synthetic.main.activity_top_profiles.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TopProfileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_profiles)

        srl_list.setColorSchemeResources(R.color.purple)
        srl_list.setProgressBackgroundColorSchemeResource(R.color.white)

        srl_list.setOnRefreshListener {
            getNewsList()
        }

        iv_list_back.setOnClickListener { finish() }

        getNewsList()

    }

    /**
     * Each call builds a fresh ApiService from ApiClient's client, which is asserted non-null, and
     * enqueues the request, so the results arrive later through the callback.
     */
    private fun getNewsList() {
        val apiService = ApiClient.getClient()!!.create(ApiService::class.java)
        apiService.getClinicList("http://clinic.example/service/appointments/v-1").enqueue(object : Callback<ArrayList<ListItemModel>> {

            override fun onResponse(call: Call<ArrayList<ListItemModel>>, response: Response<ArrayList<ListItemModel>>) {
                srl_list.isRefreshing = false

                // An empty list is treated like an error, so the user gets the retry icon rather
                // than a blank list.
                if (response.isSuccessful && (response.body() != null) && (!response.body()!!.isEmpty())) {
                    val clinicList = response.body()
                    rv_clinic_list.layoutManager = LinearLayoutManager(this@TopProfileActivity, LinearLayoutManager.VERTICAL, false)
                    rv_clinic_list.adapter = ListAdapter(this@TopProfileActivity, clinicList!!)
                    progress_main_loading.visibility = View.GONE
                    iv_main_refresh.visibility = View.GONE

                } else {
                    progress_main_loading.visibility = View.GONE
                    iv_main_refresh.visibility = View.VISIBLE
                    // Tapping retry swaps the icon for the loading spinner before fetching again.
                    iv_main_refresh.setOnClickListener {
                        progress_main_loading.visibility = View.VISIBLE
                        iv_main_refresh.visibility = View.GONE
                        getNewsList()

                    }
                }


            }

            // Network or conversion failures take the same retry path as an unusable response.
            override fun onFailure(call: Call<ArrayList<ListItemModel>>, t: Throwable) {
                srl_list.isRefreshing = false
                progress_main_loading.visibility = View.GONE
                iv_main_refresh.visibility = View.VISIBLE
                iv_main_refresh.setOnClickListener {
                    progress_main_loading.visibility = View.VISIBLE
                    iv_main_refresh.visibility = View.GONE
                    getNewsList()

                }
            }
        })

    }
}
