/*
 * Robolectric tests of the article screen, MagazineDetailActivity. They cover loading and
 * rendering an article into its WebView, opening from a notification or a link, retrying a failed
 * load, display settings, starring, sharing, and the related, source and mother items. Most checks
 * read the HTML last passed to the WebView, so rendering is judged by the text it contains rather
 * than by drawing.
 */
package com.zenbelix

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.gson.Gson
import com.zenbelix.adapter.RelatedListAdapter
import com.zenbelix.data.model.IrCatsMainModel
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.Setting
import com.zenbelix.tools.WebAppInterface
import kotlinx.android.synthetic.main.activity_magazine.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The article screen (issue 13): J22-J25, J29-J31. */
class ArticleTest : AppTestBase() {
    /**
     * Opens by list id under the extra key ID; the notification test uses NOT_ID instead and the
     * link test an ACTION_VIEW intent.
     */
    private fun intentOf(id: String) = Intent(app, MagazineDetailActivity::class.java).putExtra("ID", id)

    /**
     * Returns the controller rather than the activity, so the settings test can follow recreation;
     * it waits until some HTML has been loaded.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(MagazineDetailActivity::class.java, intent).setup()
        .also { c -> waitUntil("the article") { page(c.get()).isNotEmpty() } }

    /** The HTML the activity handed its WebView last. */
    private fun page(a: MagazineDetailActivity) = shadowOf(a.webView).lastLoadDataWithBaseURL?.data ?: ""

    /**
     * Taps a view in a dialog by id; the dialogs are fetched with ShadowDialog.getLatestDialog, so
     * each tap hits the newest one.
     */
    private fun click(d: Dialog, id: Int) = d.findViewById<View>(id).performClick()

    @Test
    fun listRowOpensArticleRenderedMarkedSeenWithInterface() {
        val a = open(intentOf("101")).get()
        val html = page(a)
        // The page must carry the title, code, date, view count, default font file, size 14 and
        // the day colours.
        listOf("علائم سه ماهه اول بارداری", "کد : 101", "24/03/12 - 09:30", "بازدید : 950", "iransans.ttf",
            "font-size: 14.0px", "color: #000; background-color: #fff", "خستگی و حالت تهوع").forEach {
            assertTrue(it, html.contains(it))
        }
        // Opening an article marks it as seen in Setting.
        assertTrue(Setting.isSeen("101"))
        // The WebView exposes a WebAppInterface to JavaScript under the name Android.
        assertTrue(shadowOf(a.webView).getJavascriptInterface("Android") is WebAppInterface)
        waitUntil("share button") { a.fab_share.isShown && !a.cl_loading.isShown }
    }

    @Test
    fun notificationAndDeepLinkOpenTheirArticle() {
        val a = open(Intent(app, MagazineDetailActivity::class.java).putExtra("NOT_ID", "103")).get()
        assertTrue(page(a).contains("کد : 103"))
        // The first notification asks about notifications; "ok" turns them off.
        click(ShadowDialog.getLatestDialog(), R.id.textView14)
        assertFalse(Setting.isNotificationEnable())
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://magazine.example/fa/news/201"))
        // The manifest must route this link to the article screen; otherwise resolveActivity
        // returns null and !! throws.
        assertEquals(MagazineDetailActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        assertTrue(page(open(link).get()).contains("جدول رشد کودک در سال اول"))
    }

    @Test
    fun failedLoadShowsRetryAndTapLoadsAgain() {
        // failing answers the full-article request with an error status, so the activity is built
        // directly, because open's wait for HTML would never end.
        StubServer.failing += "/news/full"
        val a = Robolectric.buildActivity(MagazineDetailActivity::class.java, intentOf("101")).setup().get()
        waitUntil("retry icon") { a.iiv_loading_refresh.isShown }
        StubServer.failing.clear()
        a.iiv_loading_refresh.performClick()
        waitUntil("the article") { page(a).contains("کد : 101") }
    }

    @Test
    fun displaySettingsResizeRecolourSwitchThemeFontAndReset() {
        val c: ActivityController<MagazineDetailActivity> = open(intentOf("101"))
        // Each call opens the settings dialog from the current activity, because a theme or font
        // change recreates it.
        fun settings(): Dialog { c.get().iiv_toolbar_setting.performClick(); return ShadowDialog.getLatestDialog() }
        // Waits for a different activity instance that has loaded HTML; identity (!==), not
        // equality, tells the instances apart.
        fun recreated(before: MagazineDetailActivity) = waitUntil("recreate") { c.get() !== before && page(c.get()).isNotEmpty() }

        click(settings(), R.id.tv_setting_fontSize)
        val sizes = ShadowDialog.getLatestDialog()
        // Five taps take the size from the default 14 to 22, so each tap adds 2.
        repeat(5) { click(sizes, R.id.iiv_setting_increaseFontSize) }
        assertEquals(22f, Setting.getFontSize())
        assertTrue(page(c.get()).contains("font-size: 22.0px"))

        click(sizes, R.id.tv_setting_back)
        click(ShadowDialog.getLatestDialog(), R.id.tv_setting_backColor)
        val colours = ShadowDialog.getLatestDialog()
        // Yellow only changes the page colour and does not recreate the activity.
        click(colours, R.id.ic_background_yellow)
        assertTrue(page(c.get()).contains("background-color: #FFE0B2"))
        var before = c.get()
        // Black switches to night mode and recreates the activity, so the old instance is kept in
        // before to detect the new one.
        click(colours, R.id.ic_background_black)
        recreated(before)
        assertFalse(Setting.isDayMode())
        assertTrue(page(c.get()).contains("color: #fff; background-color: #303030"))

        before = c.get()
        click(settings(), R.id.tv_setting_font)
        click(ShadowDialog.getLatestDialog(), R.id.tv_setting_iranyekan)
        recreated(before)
        assertTrue(page(c.get()).contains("iranyekan.ttf"))

        before = c.get()
        // Reset restores the default font, size and background seen on first open.
        click(settings(), R.id.tv_setting_reset)
        recreated(before)
        listOf("iransans.ttf", "font-size: 14.0px", "background-color: #fff").forEach { assertTrue(it, page(c.get()).contains(it)) }
    }

    @Test
    fun starAddsToFavouritesWithSnackbarAndSecondTapRemoves() {
        val a = open(intentOf("101")).get()
        // The first tap adds the article to favourites and shows a snackbar whose action button
        // opens FavsActivity.
        a.iiv_toolbar_star.performClick()
        assertTrue(Setting.containsInFavs("101"))
        waitUntil("snackbar") { texts(a.window.decorView).contains("به علاقه‌مندی‌ها اضافه شد") }
        a.window.decorView.findViewById<View>(R.id.button).performClick()
        assertEquals(FavsActivity::class.java.name, nextStarted(a).component!!.className)
        // A second tap on the same star removes the article again.
        a.iiv_toolbar_star.performClick()
        assertFalse(Setting.containsInFavs("101"))
    }

    @Test
    fun shareAsksForTextChooserWithTitleAndLink() {
        val a = open(intentOf("101")).get()
        a.fab_share.performClick()
        val chooser = nextStarted(a)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a plain-text send intent whose text holds the title and ends with the
        // article's address.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("علائم سه ماهه اول بارداری") && text.endsWith("https://magazine.example/fa/news/101"))
    }

    @Test
    fun relatedShowsEightOfActiveCategoriesAndTapOpensInPlace() {
        // All of category 2 moves into 101's sub-category; only category 2 is active.
        StubServer.data["news"].asJsonArray.map { it.asJsonObject }.filter { it["id"].asString.startsWith("2") }
            .forEach { it.addProperty("cat", "11") }
        // Setting then holds a single category, the second entry of the magazine data.
        Setting.setIrCategories(arrayListOf(Gson().fromJson(StubServer.data["magazine"].asJsonArray[1], IrCatsMainModel::class.java)))
        val a = open(intentOf("101")).get()
        waitUntil("related rows") { a.rv_detail_related.childCount > 0 && a.tv_detail_related.isShown }
        val shown = (a.rv_detail_related.adapter as RelatedListAdapter).list
        // Eight related items are shown, ids 201 to 208, in that order.
        assertEquals((201..208).map { "$it" }, shown.map { it.id })
        a.rv_detail_related.getChildAt(0).performClick()
        assertEquals("201", nextStarted(a).getStringExtra("ID"))
        // A related item starts a new article screen and finishes this one, instead of stacking on
        // it.
        assertTrue(a.isFinishing)
    }

    @Test
    fun sourceLabelShowsTitleAndOpensItsAddress() {
        val a = open(intentOf("101")).get()
        // The source label fills in after the article loads, so the test waits for text.
        waitUntil("source") { a.tv_detail_source.isShown && a.tv_detail_source.text.isNotEmpty() }
        assertEquals("خبرگزاری سلامت نمونه", a.tv_detail_source.text.toString())
        a.tv_detail_source.performClick()
        val view = nextStarted(a)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://health-news.example/", view.dataString)
    }

    @Test
    fun motherItemsShowAndTapAsksWithinThisApp() {
        val a = open(intentOf("101")).get()
        // Two mother items are expected for article 101.
        waitUntil("mother items") { a.rv_detail_mother.childCount == 2 }
        assertTrue(texts(a.rv_detail_mother).contains("واکسن‌های سال اول"))
        a.rv_detail_mother.getChildAt(0).performClick()
        val view = nextStarted(a)
        assertEquals("https://magazine.example/fa/news/103", view.dataString)
        // The item's address resolves to this app's article screen, so the tap stays in the app.
        assertEquals(MagazineDetailActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
    }
}
