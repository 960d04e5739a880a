/*
 * Operations the presenter calls on the main screen: update, maintenance and rating dialogs,
 * splash hiding, page setup, notification posts, tutorials and messages.
 */
package com.zenbelix.mvp.main

import com.zenbelix.adapter.MainViewPagerAdapter

interface MainView {
    fun showSoftUpdateDialog()
    fun showForceUpdateDialog()
    fun showIsMaintenanceDialog()
    fun rateApp()

    fun setFragments(adapter: MainViewPagerAdapter)

    fun setSplashGoneSoon()
    fun setSplashGone()

    fun showNotificationPost(isClinic: Boolean, notifyId: String?)
    fun startTutorial(viewId: Int, stringId: Int)

    fun onFailure()
    fun toast(toast: String)
}
