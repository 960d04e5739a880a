/*
 * Drives the main screen's startup on worker threads: it picks one of four launch paths (recreated
 * activity, first or reset launch, plain launch, launch from a notification) and tells the view
 * what to show. On a first or reset launch, config is requested from the model; its response
 * records update, banner and advice flags, and checkAppStatus then asks the model for app data.
 * Hiding the splash, showing tutorials and page setup depend on flags kept in Setting.
 */
package com.zenbelix.mvp.main

import android.content.Context
import android.content.Intent
import android.os.Handler
import com.zenbelix.adapter.MainViewPagerAdapter
import com.zenbelix.data.ApiClient
import com.zenbelix.data.model.AppConfigModel
import com.zenbelix.data.model.AppDataModel
import com.zenbelix.tools.AppController
import com.zenbelix.tools.Setting
import kotlin.concurrent.thread
import retrofit2.Response

class MainPresenterImp(
    val context: Context,
    val view: MainView,
    private val model: MainModel
) : MainPresenter {
    override fun onCreate(intent: Intent?) {
        thread(true) {
            // A recreated activity skips the splash and network work and clears the flag, so the
            // next normal start runs the full flow.
            if(Setting.isRecreated()) {
                view.setSplashGoneSoon()
                view.setFragments(getMainViewPagerAdapter())
                Setting.deleteRecreate()
                return@thread
            }

            // Besides a first launch, a stored first version other than 3020 also forces the
            // config path, so stored data is rebuilt after getAppDataMTP saves 3020.
            val firstOpen = Setting.isFirstOpen() || Setting.getFirstVersion() != 3020

            val id: String? = intent?.extras?.getString("NOT_ID")

            if(firstOpen) {
                model.getConfigDataModel(this)
                return@thread
            }

            // Only a missing or empty notification id counts as a plain launch; any other id opens
            // that post directly.
            if(id == null || id.isEmpty()) {
                AppController.sendToFirebaseAnalytics("app_open")
                (context as MainActivity).runOnUiThread {
                    // Handlers are created inside runOnUiThread so they post to the main looper;
                    // the pages appear only after Setting.splashDuration, and the tutorial 3000 ms
                    // after this block runs, if a view id is stored.
                    Handler().postDelayed({
                        view.setSplashGone()
                        view.setFragments(getMainViewPagerAdapter())
                        isTimeToConfig()
                    }, Setting.splashDuration)
                    val viewId = Setting.getMainPageTutorialViewId()
                    if (viewId != null) {
                        Handler().postDelayed({
                            view.startTutorial(
                                viewId,
                                Setting.getMainPageTutorialStringId()
                            )
                            Setting.setMainPageTutorialLearned()
                        }, 3000)
                    }
                }

                // Runs at once on the worker thread and does not wait for the splash delay.
                checkAppStatus(false)
            } else {
                AppController.sendToFirebaseAnalytics("NOTIFICATION_OPENED")
                view.setSplashGoneSoon()
                view.setFragments(getMainViewPagerAdapter())
                view.showNotificationPost(intent!!.extras!!.getBoolean("IS_CLINIC"), id)
            }
        }
    }

    internal fun isTimeToConfig() {
        if(Setting.isTimeToConfig()) {
            if(!Setting.isRated())
                view.rateApp()
            val seenList = Setting.getSeenList()
            // Trimming starts above 130 entries and cuts back to 100: with 140 entries,
            // removeCount is 40 and the first 40 are removed.
            if(seenList.size > 130) {
                val removeCount = seenList.size - 100
                for(i in 0 until removeCount) {
                    Setting.removeFromSeenList(seenList[i])
                }
            }
            Setting.setLastConfigDay()
        }
    }

    internal fun checkAppStatus(isFirstOpen: Boolean) {
        // Maintenance stops the check, so neither the data request nor any update dialog happens.
        if(Setting.isMaintenance()) {
            view.showIsMaintenanceDialog()
            return
        }

        if(isFirstOpen || Setting.isNewDatabaseAvailable()) {
            model.getAppDataModel(this, isFirstOpen)
        }

        if(Setting.isNewVersionAvailable()) {
            if(Setting.isForceUpdate()) {
                view.showForceUpdateDialog()
                return
            } else {
                view.showSoftUpdateDialog()
            }
            return
        }
    }

    /**
     * Set by the first back press and cleared 2000 ms later; only a second press inside that
     * window finishes the activity.
     */
    private var doubleBackClick = false
    override fun onBackPressed() {
        if(doubleBackClick) {
            (context as MainActivity).finish()
            return
        }
        doubleBackClick = true
        view.toast("برای خروج یکبار دیگر دکمه بازگشت را بزنید.")
        Handler().postDelayed({
            doubleBackClick = false
        }, 2000)
    }

    override fun getConfigDataMTP(response: Response<ArrayList<AppConfigModel>>?) {
        thread(true) {
            // Only a network response is used: a body served from the cache, a null response or a
            // null body all end in view.onFailure.
            if(response != null && response.raw().cacheResponse() == null && response.body() != null) {
                val configList = response.body()!!
                // The first value is scaled by 10: "303" gives 3030, above 3020, so an update is
                // flagged; "302" gives 3020 and is not. A value that is not an integer, such as
                // "3.1", gives 0.
                val appVersion: Int = try {configList[0].value.toInt() * 10 } catch (e: NumberFormatException) {0}

                Setting.setNewVersionAvailable(appVersion > 3020)

                // These entries count as true when their value starts with "t".
                Setting.setForceUpdate(configList[1].value.startsWith("t"))
                Setting.setNewDatabaseAvailable(false)

                Setting.setCentralBannerVisibility(configList[6].value.startsWith("t"))
                Setting.setBottomBannerVisibility(configList[7].value.startsWith("t"))

                Setting.setAdviceActive(configList[5].value.startsWith("t"))

                Setting.setTopArticlesNewsCount(configList[10].value)
                Setting.setTopArticlesTotalCount(configList[10].value)

                checkAppStatus(true)
            } else {
                view.onFailure()
            }
        }
    }

    override fun getAppDataMTP(appData: AppDataModel?, isFirstOpen: Boolean) {
        thread(true) {
            // A null result asks the model again only on the first-open path; otherwise the stored
            // data is kept.
            if(appData == null) {
                if(isFirstOpen) {
                    model.getAppDataModel(this, isFirstOpen)
                }
                return@thread
            }

            val irIdList = ArrayList<String>()
            for(cat in appData.magazine)
                irIdList.add(cat.id)


            val toolsList = appData.tools
            var findIndex = -1
            // Only the first tool whose name contains the fixed text is removed before the tool
            // list is saved.
            for (i in toolsList.indices) {
                if(toolsList[i].name.contains("تعیین جنسیت")) {
                    findIndex = i
                    break
                }
            }
            if(findIndex != -1)
                appData.tools.removeAt(findIndex)

            Setting.setIrCategories(appData.magazine)
            Setting.setComCategories(appData.clinic)
            Setting.setToolsList(appData.tools)

            Setting.setIrTabsSize(appData.magazine.size)
            Setting.setIrTabsIdList(irIdList)

            Setting.setFirstOpen()
            Setting.setLastConfigDay()

            Setting.setFirstVersion(3020)

            view.setFragments(getMainViewPagerAdapter())
            (context as MainActivity).runOnUiThread {
                Handler().postDelayed({
                    view.setSplashGone()
                }, Setting.splashDuration)

                val viewId = Setting.getMainPageTutorialViewId()
                if(viewId != null) {
                    (context as MainActivity).runOnUiThread {
                        Handler().postDelayed({
                            view.startTutorial(viewId, Setting.getMainPageTutorialStringId())
                            Setting.setMainPageTutorialLearned()
                        }, 3000)
                    }
                }
            }
        }
    }

    override fun onPause() {
        ApiClient.cancelAllRequest()
    }

    /**
     * Always builds four pages in this order: tools, then advice or weeks depending on the advice
     * flag, then clinic, then magazine.
     */
    internal fun getMainViewPagerAdapter(): MainViewPagerAdapter {
        val mainViewPagerAdapter = MainViewPagerAdapter((context as MainActivity).supportFragmentManager)
        mainViewPagerAdapter.addFragment(FragmentTools())
        if(Setting.isAdviceActive())
            mainViewPagerAdapter.addFragment(FragmentAdvice())
        else mainViewPagerAdapter.addFragment(FragmentWeeks())
        mainViewPagerAdapter.addFragment(FragmentClinic())
        mainViewPagerAdapter.addFragment(FragmentMagazine())
        return mainViewPagerAdapter
    }
}
