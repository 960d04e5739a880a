/*
 * Contract for the main screen's presenter: lifecycle hooks from the view, plus the two callbacks
 * that MainModelImp calls with network results, where null means failure.
 */
package com.zenbelix.mvp.main

import android.content.Intent
import com.zenbelix.data.model.AppConfigModel
import com.zenbelix.data.model.AppDataModel
import retrofit2.Response

interface MainPresenter {
    fun onCreate(intent: Intent?)
    fun onBackPressed()
    fun getConfigDataMTP(response: Response<java.util.ArrayList<AppConfigModel>>?)
    fun getAppDataMTP(appData: AppDataModel?, isFirstOpen: Boolean)
    fun onPause()
}
