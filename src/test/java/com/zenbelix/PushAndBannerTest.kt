/*
 * Feeds data messages straight into MyFirebaseMessagingService and checks the notifications it
 * posts, the remote config flags it stores in Setting, and the bottom and central banners. push
 * builds a fresh service for each message and wraps its pairs in a RemoteMessage bundle. remote
 * adds the RemoteConfig data type with a name and value. shown reads every notification posted so
 * far, and target recovers the intent saved behind a notification's content PendingIntent. The
 * banner timer is stopped after each test so it does not run into the next.
 */
package com.zenbelix

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.zenbelix.adapter.NewsAdapter
import com.zenbelix.data.model.IrCatsMainModel
import com.zenbelix.mvp.magazine_list.MagazineListActivity
import com.zenbelix.mvp.main.MainActivity
import com.zenbelix.mvp.more.IframeActivity
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.MyFirebaseMessagingService
import com.zenbelix.tools.Setting
import kotlinx.android.synthetic.main.activity_magazine_list.rv_main_news
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J65 push messages, J66 bottom banner, J67 central banner. */
class PushAndBannerTest : AppTestBase() {
    @After
    fun stopBannerTimer() = Setting.stopTimer()

    /**
     * setupService creates a new service for each call, so no state carries over in the service
     * between messages.
     */
    private fun push(vararg data: Pair<String, String>) = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    private fun remote(name: String, value: String) = push("data_type" to "RemoteConfig", "name" to name, "value" to value)

    private val shown: List<Notification> get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private val IframeActivity.banner get() = findViewById<android.widget.ImageView>(R.id.iv_banner)

    /**
     * Robolectric keeps the intent a PendingIntent was made from, which lets the test check where
     * a tap would go.
     */
    private fun Notification.target(): Intent = shadowOf(contentIntent).savedIntent

    @Test
    fun alertsShowNotificationsThatOpenTheArticleOrClinic() {
        push("alert" to "علائم سه ماهه اول بارداری و هر آنچه باید دانست", "id" to "101", "title" to "مجله")
        val article = shown.single()
        assertEquals("مجله", article.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, article.target().component!!.className)
        assertEquals("101", article.target().getStringExtra("NOT_ID"))
        assertFalse(article.target().getBooleanExtra("IS_CLINIC", true))
        // An ordinary alert sounds for every notification in its group.
        assertEquals(Notification.GROUP_ALERT_ALL, article.groupAlertBehavior)

        push("alert" to "تخفیف", "id" to "1", "type" to "show_ad", "mute" to "true")
        // Still a single notification: the second alert replaced the first.
        val clinic = shown.single()
        assertEquals("1", clinic.target().getStringExtra("NOT_ID"))
        assertTrue(clinic.target().getBooleanExtra("IS_CLINIC", false))
        assertEquals(Notification.GROUP_ALERT_SUMMARY, clinic.groupAlertBehavior) // muted: it never alerts
        // The muted notification is not itself a group summary.
        assertFalse(clinic.flags and Notification.FLAG_GROUP_SUMMARY != 0)
    }

    @Test
    fun urlMessageOpensItsAddressAndHideRemovesNotifications() {
        push("url" to "https://magazine.example/fa/news/101", "message" to "بخوانید", "title" to "مجله")
        val i = shown.single().target()
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("https://magazine.example/fa/news/101", i.dataString)

        // The hide action removes every posted notification.
        push("data_type" to "NotificationAction", "action" to "hide")
        assertTrue(shown.isEmpty())
    }

    @Test
    fun turnedOffNotificationsShowNoAlert() {
        // Notifications start on, so this toggle turns them off; neither alerts nor URL messages
        // then post anything.
        Setting.toggleEnableNotification()
        push("alert" to "مطلب تازه", "id" to "101")
        push("url" to "https://magazine.example/", "message" to "بخوانید")
        assertTrue(shown.isEmpty())
    }

    @Test
    fun remoteConfigSwitchesSetTheirFlags() {
        remote("bottom_ads", "false")
        remote("inner_ads", "true")
        remote("is_maintenance", "true")
        remote("is_force_update", "true")
        // A notice with only a name still raises the new database flag.
        push("data_type" to "RemoteConfig", "name" to "db_version") // a notice with no value
        remote("app_version", "3021")
        assertFalse(Setting.getBottomBannerVisibility())
        assertTrue(Setting.getCentralBannerVisibility())
        assertTrue(Setting.isMaintenance())
        assertTrue(Setting.isForceUpdate())
        assertTrue(Setting.isNewDatabaseAvailable())
        assertTrue(Setting.isNewVersionAvailable())
        // 3021 counts as a newer version and 3020 does not, so the app compares the value against
        // a threshold lying between them.
        remote("app_version", "3020")
        assertFalse(Setting.isNewVersionAvailable())
    }

    /** The iframe tool's page, opened as the tools tab opens it. */
    private fun iframe() = Robolectric.buildActivity(IframeActivity::class.java,
        Intent(app, IframeActivity::class.java).putExtra("URL", StubServer.base + "tools/calc"))

    @Test
    fun bottomBannerShowsServerBannerAndTapOpensItsAddress() {
        val a = iframe().setup().get()
        // The banner counts as shown only once its image has loaded and a click listener is set.
        waitUntil("bottom banner") { a.banner.hasOnClickListeners() && a.banner.drawable != null }
        a.banner.performClick()
        // The tap opens the banner's address from the server.
        assertEquals("https://magazine.example/", nextStarted(a).dataString)
    }

    @Test
    fun bottomBannerOffSendsNoRequest() {
        remote("bottom_ads", "false")
        val a = iframe().setup().get()
        // About half a second of real time plus idling gives any banner request time to happen
        // before the negative checks.
        repeat(10) { idle(50); Thread.sleep(50) }
        // Reading ivBanner must throw, and the banner view must have no listener: the banner was
        // never wired.
        assertTrue(runCatching { a.ivBanner }.isFailure)
        assertFalse(a.banner.hasOnClickListeners())
    }

    @Test
    fun newsListShowsCentralBannerEveryTwentyItemsAndTapOpensIt() {
        Setting.setCentralBannerVisibility(true)
        // Ten older articles in category 1, so that the list passes twenty items.
        val news = StubServer.data["news"].asJsonArray
        // Ten copies of the first article with ids 121 to 130; pdate differs only in the two-digit
        // d, so every copy is older and lands in category 1.
        for (d in 1..10) news.add(news[0].deepCopy().asJsonObject.apply {
            addProperty("id", "${120 + d}"); addProperty("pdate", "202402%02d100000".format(d))
        })
        val cat = Gson().fromJson(StubServer.data["magazine"].asJsonArray[0], IrCatsMainModel::class.java)
        val a = Robolectric.buildActivity(MagazineListActivity::class.java,
            Intent(app, MagazineListActivity::class.java).putExtra("CAT_MODEL", cat)).setup().get()
        val rv = a.rv_main_news
        waitUntil("central banner") {
            // Scrolls to the end on every poll, so further pages load and position 22 gets laid
            // out.
            rv.adapter?.let { rv.scrollToPosition(it.itemCount - 1) }
            rv.findViewHolderForAdapterPosition(22)?.itemView?.hasOnClickListeners() == true
        }
        val adapter = rv.adapter as NewsAdapter
        // Exactly one banner row, at position 22.
        assertEquals(listOf(22), (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == NewsAdapter.Types.BANNER.type })
        rv.findViewHolderForAdapterPosition(22)!!.itemView.performClick()
        // Tapping the banner opens its partner address.
        assertEquals("http://partner-one.example/fa/news/101/", nextStarted(a).dataString)
    }
}
