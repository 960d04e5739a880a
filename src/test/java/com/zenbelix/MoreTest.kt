/*
 * Exercises the More screen's rows, the contact screen and the web page screen. openMore builds
 * MoreActivity and keeps its controller in more; tap scrolls the settings list to a row, clicks it
 * and reads the row again from more.get(). The second read is needed because theme rows rebuild
 * the activity, and the clicked view then belongs to the old instance. isDark infers the theme in
 * effect by resolving the text colour attribute and comparing it with the night colour. Rows sit
 * at fixed positions: 2 night mode, 3 automatic theme, 4 notifications, 5 cache, 6 reset, 8
 * contact, 9 change log and 10 share.
 */
package com.zenbelix

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.zenbelix.mvp.main.MainActivity
import com.zenbelix.mvp.more.CallUsActivity
import com.zenbelix.mvp.more.IframeActivity
import com.zenbelix.mvp.more.MoreActivity
import com.zenbelix.tools.MyFirebaseMessagingService
import com.zenbelix.tools.Setting
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_main.*

/** J38-J45: the More screen's rows, the contact screen and the web page screen. */
class MoreTest : AppTestBase() {
    // Replaced by every openMore; tap and the assertions read more.get(), so they follow the
    // activity across rebuilds.
    private lateinit var more: ActivityController<MoreActivity>

    private fun openMore(): MoreActivity {
        more = Robolectric.buildActivity(MoreActivity::class.java).setup()
        // Lets posted work finish so the settings rows are bound before any tap.
        idle()
        return more.get()
    }

    /** Taps row [pos] of the current More screen (after any recreate) and returns that row. */
    private fun tap(pos: Int): View {
        val rv = more.get().findViewById<RecyclerView>(R.id.rv_setting)
        rv.scrollToPosition(pos)
        idle()
        // The !! fails the test if the row was not laid out after scrolling.
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        idle()
        // Looked up again from more.get(), because a rebuild triggered by the click leaves the
        // earlier row view detached.
        return more.get().findViewById<RecyclerView>(R.id.rv_setting).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun switchOn(row: View) = row.findViewById<SwitchCompat>(R.id.switch_itemSetting).isChecked

    private fun isDark(a: Activity): Boolean {
        val v = TypedValue()
        // Passing true resolves attribute references down to the final colour, so data holds a
        // packed colour that can be compared directly with text_night.
        a.theme.resolveAttribute(R.attr.attr_textColor, v, true)
        return v.data == a.getColor(R.color.text_night)
    }

    @Test
    fun nightSwitchRebuildsMoreAndThenMainInDarkTheme() {
        // Main is built first and then paused and stopped, as if More had opened over it, so that
        // its later return shows whether it rebuilds in the new theme.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil("tabs") { main.get().vp_main.adapter?.count == 4 }
        main.pause().stop()
        val first = openMore()
        assertFalse(isDark(first))

        // Turning the night switch on clears day mode.
        assertTrue(switchOn(tap(2)))
        assertFalse(Setting.isDayMode())
        // More is rebuilt as a new, dark instance.
        assertTrue(first !== more.get() && isDark(more.get()))

        val oldMain = main.get()
        // Coming back to Main must also rebuild it dark.
        main.restart().start().resume()
        idle()
        assertTrue(oldMain !== main.get() && isDark(main.get()))
        // The flag that asked Main to rebuild is cleared once it has done so.
        waitUntil("recreate flag cleared") { !Setting.isRecreated() }
    }

    @Test
    fun autoSwitchFollowsTheHourAndNightSwitchTurnsItOff() {
        openMore()
        val row = tap(3)
        // Day runs from hour 6 up to and including hour 17: at 17:59 day is true, and at 18:00 it
        // is false.
        val day = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) in 6..17
        assertTrue(switchOn(row) && Setting.isAutoTheme())
        // Automatic theme is dark exactly when the hour is outside the day range.
        assertEquals(!day, isDark(more.get()))
        tap(2)
        assertFalse(Setting.isAutoTheme())
        // The night row turns automatic theme off and flips from what automatic had shown: in
        // daytime the screen turns dark, and at night light.
        assertEquals(day, isDark(more.get()))
    }

    @Test
    fun notificationsSwitchFlipsSettingAndOffHidesPushAlerts() {
        openMore()
        val push = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val alert = RemoteMessage.Builder("x").addData("alert", "پیام").addData("id", "101").build()
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Notifications start on, so the first tap turns the switch and the setting off.
        assertFalse(switchOn(tap(4)))
        assertFalse(Setting.isNotificationEnable())
        push.onMessageReceived(alert)
        // With notifications off, the alert posts nothing.
        assertEquals(0, nm.allNotifications.size)
        assertTrue(switchOn(tap(4)))
        push.onMessageReceived(alert)
        // The count is cumulative: one notification after the switch is turned back on.
        assertEquals(1, nm.allNotifications.size)
    }

    @Test
    fun clearCacheRowAsksForThisAppsDetailsPage() {
        openMore()
        tap(5)
        val i = nextStarted(more.get())
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.action)
        // The details page asked for is this package's own.
        assertEquals("package:com.zenbelix", i.dataString)
    }

    @Test
    fun resetRowRestoresDefaultsAndRebuildsLight() {
        // Each setting is moved off its default before More opens, so the reset has something to
        // undo.
        Setting.setDayMode(false)
        Setting.setIranyekan()
        Setting.increaseFontSize()
        Setting.setBackgroundColor("#f5e6c8")
        Setting.toggleEnableNotification()
        val first = openMore()
        assertTrue(isDark(first))
        tap(6)
        assertTrue(Setting.isDayMode() && Setting.isNotificationEnable() && !Setting.isAutoTheme())
        // The defaults the reset restores are the iransans font and size 14.
        assertEquals("iransans.ttf", Setting.getFontName())
        assertEquals(14f, Setting.getFontSize())
        // The background colour key is removed from Paper, not rewritten.
        assertFalse(Paper.book().contains("BACKGROUND"))
        assertTrue(Setting.isRecreated())
        // The rebuild flag is raised and More comes back as a new, light instance.
        assertTrue(first !== more.get() && !isDark(more.get()))
    }

    @Test
    fun contactRowsAskForWebPagesDialerAndMail() {
        openMore()
        tap(8)
        // Row 8 only starts CallUsActivity, so the contact screen is built separately with its own
        // controller.
        assertEquals(CallUsActivity::class.java.name, nextStarted(more.get()).component!!.className)
        val a = Robolectric.buildActivity(CallUsActivity::class.java).setup().get()
        val asked = listOf(R.id.iv_callUs_instagram, R.id.iv_callUs_telegram, R.id.iv_callUs_webSite, R.id.tv_callUs_tahririe,
            R.id.tv_callUs_tablighat, R.id.tv_callUs_fanni, R.id.tv_callUs_nazarat).map {
            a.findViewById<View>(it).performClick()
            // Each tap is recorded as its action plus the decoded data, for example VIEW followed
            // by the profile address.
            nextStarted(a).let { i -> i.action + " " + Uri.decode(i.dataString) }
        }
        assertEquals(listOf("VIEW https://www.instagram.com/examplemag", "VIEW https://telegram.me/examplemag",
            "VIEW https://magazine.example", "DIAL tel:02100000001", "DIAL tel:02100000002", "DIAL tel:02100000003",
            "SENDTO mailto:info@magazine.example"), asked.map { it.removePrefix("android.intent.action.") })
        a.findViewById<View>(R.id.ic_toolbar_back).performClick()
        assertTrue(a.isFinishing)
    }

    // With activity checking on, starting an intent that nothing resolves fails. Links must absorb
    // that quietly, while mail shows a toast and the screen stays open.
    @Test
    fun withNoAppToHandleThemLinksAreIgnoredAndMailShowsToast() {
        shadowOf(app).checkActivities(true)
        val a = Robolectric.buildActivity(CallUsActivity::class.java).setup().get()
        a.findViewById<View>(R.id.iv_callUs_instagram).performClick()
        a.findViewById<View>(R.id.tv_callUs_nazarat).performClick()
        idle()
        assertEquals("اپلیکیشنی برای ارسال ایمیل یافت نشد!", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun changeLogRowShowsAppHistoryWithSectionTitlesAndCloses() {
        openMore()
        tap(9)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val rv = dialog.findViewById<RecyclerView>(R.id.rv_change_history)
        val history = app.resources.getStringArray(R.array.appHistory)
        assertEquals(history.size, rv.adapter!!.itemCount)
        // View type 1 marks section titles; six of them are expected, each beginning with the same
        // word.
        val titles = history.indices.filter { rv.adapter!!.getItemViewType(it) == 1 }.map { history[it] }
        assertTrue(titles.size == 6 && titles.all { it.startsWith("نسخه") })
        // The first history entry appears as the first text of the first row.
        assertEquals(history[0], texts(rv.findViewHolderForAdapterPosition(0)!!.itemView)[0])
        dialog.findViewById<View>(R.id.tv_change_history_close).performClick()
        assertFalse(dialog.isShowing)
        tap(9)
        // Tapping the row again shows the same dialog object rather than a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun shareRowAsksForChooserWithTextAndStoreLink() {
        openMore()
        tap(10)
        val chooser = nextStarted(more.get())
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The store link is appended after a newline to the shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\nhttps://play.google.com/store/apps/details?id=com.zenbelix"))
    }

    @Test
    fun iframeLoadsGivenUrlAndBackCloses() {
        val url = "https://tools.app.example/pregnancy-age"
        val a = Robolectric.buildActivity(IframeActivity::class.java, Intent(app, IframeActivity::class.java).putExtra("URL", url)).setup().get()
        val wv = a.findViewById<WebView>(R.id.wv_iframe)
        assertEquals(url, shadowOf(wv).lastLoadedUrl)
        // The page screen loads the given URL with JavaScript on.
        assertTrue(wv.settings.javaScriptEnabled)
        a.findViewById<View>(R.id.iv_toolbar_back).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun iframeWithoutUrlFinishesAtOnce() {
        // Both a missing URL extra, with some other extra present, and no extras at all finish the
        // screen during create.
        assertTrue(Robolectric.buildActivity(IframeActivity::class.java, Intent(app, IframeActivity::class.java).putExtra("X", 1)).create().get().isFinishing)
        assertTrue(Robolectric.buildActivity(IframeActivity::class.java).create().get().isFinishing)
    }
}
