/*
 * Drives MainActivity end to end under Robolectric to check the app shell: update and maintenance
 * dialogs, the rating prompt, items opened from a notification, tutorial hints, bottom tabs and
 * the double back press. Server config entries, pushed messages and Setting values are set before
 * launch, because the activity reads them while it starts. launch builds the activity, and dialog
 * or waitUntil then run the paused main looper until the expected state appears. Taps go through
 * the dialog's or activity's own views, and started activities are read back through Robolectric's
 * shadows.
 */
package com.zenbelix

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import com.zenbelix.clinic.detail.SpecialProfileActivity
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.mvp.main.MainActivity
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.MyFirebaseMessagingService
import com.zenbelix.tools.Setting
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J02-J07: update, maintenance and rating prompts, notification open, tutorials, tabs and back. */
class ShellJobsTest : AppTestBase() {
    @After
    fun stopBannerTimer() = Setting.stopTimer()

    private val market = "market://details?id=com.zenbelix"

    /**
     * setup() takes the activity through create, start, resume and visible; with the paused
     * looper, whatever it posts runs only when a test idles or waits.
     */
    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /** The state a finished first open leaves; with [configured] the rating prompt is not due. */
    private fun openedBefore(configured: Boolean = true) {
        Setting.setFirstOpen()
        if (configured) Setting.setLastConfigDay()
    }

    private fun dialog(): Dialog {
        // Only the newest dialog is checked, so the one returned is the last created and is
        // showing.
        waitUntil("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Delivers the pairs as a RemoteMessage's data straight to the app's messaging service, with
     * no Firebase connection; each pair becomes one string entry.
     */
    private fun push(vararg data: Pair<String, String>) = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    /**
     * Edits the served JSON in place by entry index, so it only affects a launch made after it.
     */
    private fun config(index: Int, value: String) = StubServer.data["config"].asJsonArray[index].asJsonObject.addProperty("value", value)

    @Test
    fun newerVersionOpensSoftUpdateDialog() {
        config(0, "303")
        val a = launch()
        val d = dialog()
        d.tap(R.id.bt_update_yes)
        // The yes button starts an activity whose data is the store link held in market.
        assertEquals(market, nextStarted(a).dataString)
        d.tap(R.id.bt_update_no)
        assertFalse(d.isShowing)
    }

    @Test
    fun forceUpdateDialogCannotBeCancelledAndToastsWithoutStore() {
        config(0, "303")
        // Entry 1 set to true turns the update dialog into its forced form.
        config(1, "true")
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the store link fails and the app shows the toast instead.
        shadowOf(app).checkActivities(true)
        val a = launch()
        val d = dialog()
        assertFalse(shadowOf(d).isCancelable)
        d.tap(R.id.bt_update_force)
        assertEquals("لطفا اپلیکیشن را از مارکتی که دریافت کرده اید بروزرسانی نمایید.", ShadowToast.getTextOfLatestToast())
        // After the failed start, the forced dialog stays up and no activity is recorded.
        assertTrue(d.isShowing)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun maintenancePushBlocksTheAppAndOkClosesIt() {
        // The message arrives before launch, so the activity starts already in maintenance state.
        push("data_type" to "RemoteConfig", "name" to "is_maintenance", "value" to "true")
        val a = launch()
        val d = dialog()
        assertFalse(shadowOf(d).isCancelable)
        assertTrue(Setting.isFirstOpen()) // no app data fetched
        d.tap(R.id.bt_ok)
        assertTrue(a.isFinishing)
    }

    @Test
    fun dueConfigShowsRatingDialogAndTrimsSeenList() {
        // Without a last config day, the rating prompt is due on this launch.
        openedBefore(configured = false)
        repeat(140) { Setting.putToSeenList("n$it") }
        val a = launch()
        val d = dialog()
        // Launch trims the list to its newest 100: of 140 entries, n0 to n39 are dropped and n40
        // to n139 stay in order.
        assertEquals((40 until 140).map { "n$it" }, Setting.getSeenList())
        d.tap(R.id.cl_rate_ok)
        assertTrue(Setting.isRated())
        assertEquals(market, nextStarted(a).dataString)
        assertFalse(d.isShowing)
    }

    @Test
    fun ratingCancelOnlyClosesTheDialog() {
        openedBefore(configured = false)
        val a = launch()
        val d = dialog()
        d.tap(R.id.tv_rate_cancel)
        assertFalse(d.isShowing)
        assertFalse(Setting.isRated())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /** The intent a tap on the notification of this alert message opens. */
    private fun notificationIntent(vararg data: Pair<String, String>): Intent {
        // The service turns an alert message into one notification; single() fails if none or
        // several were posted.
        push("alert" to "مطلب تازه", *data)
        val nm = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        return shadowOf(nm.allNotifications.single().contentIntent).savedIntent
    }

    private fun openedFromNotification(vararg data: Pair<String, String>): Intent {
        // Marks the app opened and configured, so no rating dialog comes between launch and the
        // opened item.
        openedBefore()
        val a = launch(notificationIntent(*data))
        // The item activity starts first; waiting for the four tabs as well lets the main screen
        // finish its own start before the intent is read.
        waitUntil("item opened") { shadowOf(a).peekNextStartedActivity() != null }
        waitUntil("tabs") { a.vp_main.adapter?.count == 4 }
        return nextStarted(a)
    }

    @Test
    fun notificationOpensArticleAndAsksOnceAboutNotifications() {
        val i = openedFromNotification("id" to "101")
        assertEquals(MagazineDetailActivity::class.java.name, i.component!!.className)
        assertEquals("101", i.getStringExtra("NOT_ID"))
        // The detail activity opened from a notification asks about notifications; textView14
        // declines and turns them off.
        Robolectric.buildActivity(MagazineDetailActivity::class.java, i).setup()
        val d = dialog()
        d.tap(R.id.textView14)
        assertFalse(d.isShowing)
        assertFalse(Setting.isNotificationEnable())

        // A second open of the same intent adds no dialog: after 500 ms the latest is still the
        // first, so the question is asked once.
        Robolectric.buildActivity(MagazineDetailActivity::class.java, i).setup()
        idle(500)
        assertEquals(d, ShadowDialog.getLatestDialog())
    }

    @Test
    fun clinicNotificationOpensClinicProfile() {
        // Type show_ad opens the clinic profile instead of an article.
        val i = openedFromNotification("id" to "1", "type" to "show_ad")
        assertEquals(SpecialProfileActivity::class.java.name, i.component!!.className)
        assertEquals("1", i.getStringExtra("NOT_ID"))
        Robolectric.buildActivity(SpecialProfileActivity::class.java, i).setup()
        val d = dialog()
        d.tap(R.id.textView13)
        assertFalse(d.isShowing)
        assertTrue(Setting.isNotificationEnable())
    }

    /**
     * Keeps only shown texts equal to one of the four tutorial strings, so other labels never
     * count.
     */
    private fun tutorialTexts(a: MainActivity) = texts(a.window.decorView).filter { it.isNotEmpty() && it in tutorials.map(app::getString) }

    /**
     * Listed in the order the tutorials appear, one per start: setting first, tools last.
     */
    private val tutorials = listOf(R.string.tutorial_setting, R.string.tutorial_clinic, R.string.tutorial_weeks, R.string.tutorial_tools)

    @Test
    fun tutorialsStepOnePerStartAndTabTapClosesThem() {
        val first = launch()
        waitUntil("setting tutorial") { tutorialTexts(first).isNotEmpty() }
        assertEquals(listOf(app.getString(R.string.tutorial_setting)), tutorialTexts(first))
        // From here the rating prompt is not due, so later launches show only the tutorial.
        Setting.setLastConfigDay()
        // Pairs each later tutorial with the view id Setting holds before that start: clinic with
        // settingBtn, weeks with adviceBtn, tools with tjBtn.
        for ((step, target) in tutorials.drop(1).zip(listOf(R.id.settingBtn, R.id.adviceBtn, R.id.tjBtn))) {
            assertEquals(target, Setting.getMainPageTutorialViewId())
            val a = launch()
            waitUntil("tutorial") { tutorialTexts(a).isNotEmpty() }
            assertEquals(listOf(app.getString(step)), tutorialTexts(a))
            a.cl_main_tab1.performClick()
            assertEquals(emptyList<String>(), tutorialTexts(a))
        }
        val last = launch()
        // After the four steps, 4 s of looper time brings no tutorial.
        idle(4000)
        assertEquals(emptyList<String>(), tutorialTexts(last))
    }

    @Test
    fun eachTabShowsItsPageAndColoursItsLabel() {
        openedBefore()
        val a = launch()
        waitUntil("tabs") { a.vp_main.adapter?.count == 4 }
        val blue = ContextCompat.getColor(a, R.color.blue_zenbelix)
        val labels = listOf<TextView>(a.tv_main_tab0, a.tv_main_tab1, a.tv_main_tab2, a.tv_main_tab3)
        listOf(a.cl_main_tab0, a.cl_main_tab1, a.cl_main_tab2, a.cl_main_tab3).forEachIndexed { i, tab ->
            tab.performClick()
            // Tabs map to pager pages in reverse: tab 0 shows page 3 and tab 3 shows page 0.
            assertEquals(3 - i, a.vp_main.currentItem)
            assertEquals(listOf(i), labels.indices.filter { labels[it].currentTextColor == blue })
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsClosesTheApp() {
        openedBefore()
        val a = launch()
        waitUntil("tabs") { a.vp_main.adapter?.count == 4 }
        a.onBackPressed()
        assertEquals("برای خروج یکبار دیگر دکمه بازگشت را بزنید.", ShadowToast.getTextOfLatestToast())
        // 2100 ms passes the two-second window, so the next press counts as a new first press and
        // does not finish.
        idle(2100)
        a.onBackPressed()
        assertFalse(a.isFinishing)
        // A press right after it falls inside the window and finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
