/*
 * Robolectric tests of the main screen's start-up. The first open fetches setup data and stores it
 * in Setting, and a later open rebuilds the tabs from storage. An unreachable server shows a
 * no-network panel, and tapping it retries.
 */
package com.zenbelix

import android.view.View
import com.zenbelix.mvp.main.MainActivity
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.Setting
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AppStartTest : AppTestBase() {
    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * start-up requests have been sent when this returns.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun firstOpenFetchesConfigAndDataThenShowsFourTabs() {
        val activity = open()
        // Loading is asynchronous, so every check after an open polls with waitUntil instead of
        // asserting once.
        waitUntil("tabs") { activity.vp_main.adapter?.count == 4 }
        // currentItem 3 means the last of the four pages is selected on start.
        assertEquals(3, activity.vp_main.currentItem)
        waitUntil("splash hidden") { activity.splash.visibility == View.GONE }
        assertFalse(Setting.isFirstOpen())
        assertEquals(3, Setting.getIrCatList().size)
        assertEquals(4, Setting.getComCatList().size)
        assertFalse(Setting.getToolsList().any { it.name.contains("تعیین جنسیت") })

        // A later open builds the tabs from what is stored, with no fetch.
        StubServer.failing.add("/")
        val later = open()
        waitUntil("tabs of a later open") { later.vp_main.adapter?.count == 4 }
        waitUntil("splash hidden on a later open") { later.splash.visibility == View.GONE }
        assertEquals(View.GONE, later.cl_splash_noNetwork.visibility)
    }

    @Test
    fun unreachableServerShowsNoNetworkPanelAndTapRetries() {
        // dropping leaves requests without any answer, unlike failing's error status, and that is
        // the case the no-network panel covers.
        StubServer.dropping.add("/")
        val activity = open()
        waitUntil("no-network panel") { activity.cl_splash_noNetwork.visibility == View.VISIBLE }
        // Nothing was stored, so the app still counts as never opened.
        assertTrue(Setting.isFirstOpen())

        StubServer.dropping.clear()
        // dropping is cleared before the tap, so the retry reaches the server; the panel must then
        // hide and the four tabs appear.
        activity.cl_splash_noNetwork.performClick()
        waitUntil("tabs after retry") { activity.vp_main.adapter?.count == 4 }
        waitUntil("splash hidden after retry") { activity.splash.visibility == View.GONE }
        assertEquals(View.GONE, activity.cl_splash_noNetwork.visibility)
    }
}
