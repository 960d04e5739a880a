/*
 * Exercises the magazine article list against StubServer: first load, paging, pull-to-refresh,
 * sub-category switching, sorting, the row heart and share, search, load failures and the offline
 * reply. open builds the activity with a category parsed from the stub's data and stores it in a,
 * which adapter, ids, row, footer and refresh all read, so open must come first in each test. Rows
 * are reached by scrolling inside waits, because pages arrive asynchronously and shift positions.
 * The footer is the adapter's last item, and laying it out is how these tests make the next page
 * load. Tests change StubServer's data or failure lists before the calls whose replies they shape.
 */
package com.zenbelix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.speech.RecognizerIntent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.zenbelix.adapter.NewsAdapter
import com.zenbelix.data.model.IrCatsMainModel
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.mvp.magazine_list.MagazineListActivity
import com.zenbelix.mvp.search.SearchActivity
import com.zenbelix.stub.StubServer
import kotlinx.android.synthetic.main.activity_magazine_list.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MagazineListTest : AppTestBase() {
    private lateinit var a: MagazineListActivity
    /**
     * Nullable, because no adapter is set until a first page arrives; the failed-first-page test
     * expects null here.
     */
    private val adapter get() = a.rv_main_news.adapter as NewsAdapter?
    private val ids get() = adapter!!.list.map { it.record_id }
    /**
     * Turns numbers into the string record ids the adapter holds, so ids(101, 102) compares as
     * ["101", "102"].
     */
    private fun ids(vararg n: Int) = n.map { "$it" }

    /** Opens category 1 of the stand-in's data the way the category grid does, and waits for [n] rows. */
    private fun open(n: Int = 10) {
        val cat = Gson().fromJson(StubServer.data["magazine"].asJsonArray[0], IrCatsMainModel::class.java)
        a = Robolectric.buildActivity(MagazineListActivity::class.java,
            Intent(app, MagazineListActivity::class.java).putExtra("CAT_MODEL", cat)).setup().get()
        // A negative n skips the wait, for a first page expected to fail. n = 0 waits for an empty
        // list.
        if (n >= 0) waitUntil("list") { adapter?.list?.size == n }
    }

    /**
     * Requires full alpha as well as visibility, so a view still fading in does not count as
     * shown.
     */
    private fun shown(v: View) = waitUntil("view shown") { v.isShown && v.alpha == 1f }

    /** Scrolls to the row at [at], asked again while pages arrive, and returns it once laid out. */
    private fun row(at: () -> Int): View {
        var pos = 0
        // at is asked again on every round because itemCount grows as pages arrive. pos keeps the
        // last value so that the row returned is the one the wait saw bound.
        waitUntil("row") { pos = at(); a.rv_main_news.scrollToPosition(pos); a.rv_main_news.findViewHolderForAdapterPosition(pos) != null }
        return a.rv_main_news.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun row(pos: Int) = row { pos }

    /**
     * The last adapter position is the loading footer; binding it is what pulls in the next page.
     */
    private fun footer() = row { adapter!!.itemCount - 1 }

    /**
     * Clicks the sub-category's text view, not its whole row.
     */
    private fun tapSubCat(grid: RecyclerView, pos: Int) =
        grid.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.tv_sub_cat).performClick()

    private fun refresh() {
        // Reads SwipeRefreshLayout's private listener field by reflection and calls onRefresh
        // directly, with no swipe gesture. This depends on the library keeping that field name.
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(a.srl_main) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun listShowsTitleNewestFirstPagesOnSkippingShownItemsAndRefreshes() {
        open()
        assertEquals("بارداری", a.tv_magazineList_title.text)
        assertEquals(ids(101, 102, 103, 104, 105, 106, 107, 108, 109, 110), ids)
        // Row 2 is the first article, because row 0 holds the sub-category grid and row 1 the sort
        // label.
        assertTrue(texts(row(2)).contains("علائم سه ماهه اول بارداری"))
        // A newer article shifts the server's pages: page 2 now starts with 110, already shown.
        StubServer.data["news"].asJsonArray.add(Gson().toJsonTree(mapOf("id" to "113", "service" to "1",
            "cat" to "11", "title" to "تازه", "pdate" to "20240313000000", "hits" to 1)))
        footer()
        // The list grows to 12, not 20: only 111 and 112 are appended, so 110 from the shifted
        // page is not shown twice.
        waitUntil("page 2") { adapter!!.list.size == 12 }
        assertEquals(ids(111, 112), ids.drop(10))
        row(2).findViewById<View>(R.id.cl_item_news).performClick()
        assertEquals("101", nextStarted(a).also { assertEquals(MagazineDetailActivity::class.java.name, it.component!!.className) }
            .getStringExtra("ID"))
        refresh()
        // Refresh reloads the first page, now led by 113, and replaces the list rather than
        // appending to it, so it holds 10 rows again.
        waitUntil("refreshed") { adapter?.list?.firstOrNull()?.record_id == "113" }
        assertEquals(10, adapter!!.list.size)
    }

    @Test
    fun subCategoryReloadsWithItsTitleAndDialogAndBackReturnsToTopLevel() {
        open()
        // Position 1 of row 0's grid is sub-category 11, which holds the six odd ids.
        tapSubCat(row(0).findViewById(R.id.rv_itemMagazine_subCats), 1)
        waitUntil("sub-category 11") { adapter?.list?.size == 6 }
        assertEquals(ids(101, 103, 105, 107, 109, 111), ids)
        assertEquals("سلامت مادر", a.tv_magazineList_title.text)
        // The category icon is expected to fade in only after a sub-category is chosen.
        shown(a.iv_magazineList_cats)
        a.iv_magazineList_cats.performClick()
        idle(100)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // In the dialog's grid, position 2 is sub-category 12. Choosing it reloads the list and
        // closes the dialog.
        tapSubCat(dialog.findViewById(R.id.rv_dialog_subCats), 2)
        waitUntil("sub-category 12") { adapter?.list?.firstOrNull()?.record_id == "102" }
        assertFalse(dialog.isShowing)
        assertEquals("تغذیه بارداری", a.tv_magazineList_title.text)
        // The first back returns to the top-level list and title instead of finishing.
        a.onBackPressed()
        waitUntil("top level") { adapter?.list?.size == 10 }
        assertEquals("بارداری", a.tv_magazineList_title.text)
        assertFalse(a.isFinishing)
        idle(400)
        // The second back, with the top level already shown, finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun sortPopupReloadsMostVisitedAndRelabels() {
        open()
        val label = row(1).findViewById<android.widget.TextView>(R.id.tv_main_sort)
        assertEquals("جدیدترین مطالب", label.text)
        label.performClick()
        // The sort popup is taken from the application's shadow as the latest popup window.
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.tv_sort_views).performClick()
        assertFalse(popup.isShowing)
        waitUntil("most visited") { adapter?.list?.firstOrNull()?.record_id == "103" }
        // Ordered by the stub's hit counts instead of by date.
        assertEquals(ids(103, 101, 107, 105, 112, 110, 102, 109, 104, 106), ids)
        assertEquals("پربازدید ترین مطالب", row(1).findViewById<android.widget.TextView>(R.id.tv_main_sort).text)
    }

    @Test
    fun mostVisitedAndMostCommentsPageThroughEveryArticleOnce() {
        // 23 articles, newest first by id, whose view and comment counts do not follow their dates.
        val all = (1..23).map { "${500 + it}" }
        // Dates fall as i rises, so 501 is the newest. Hits are i*7 % 23, which gives each article
        // a different count from 0 to 22. The top count, 22, lands at i = 13, which is id 514.
        StubServer.data.add("news", Gson().toJsonTree(all.mapIndexed { i, id -> mapOf("id" to id, "service" to "1",
            "cat" to "11", "title" to "مطلب $id", "pdate" to String.format("202403%02d000000", 24 - i), "hits" to i * 7 % 23) }))
        // Article i gets i*4 % 5 comments, from 0 to 4. Ids 502, 507, 512, 517 and 522 tie at 4,
        // and 502 is expected first.
        StubServer.data.add("comments", Gson().toJsonTree(all.indices.flatMap { i ->
            List(i * 4 % 5) { mapOf("id" to "$i-$it", "news" to all[i], "name" to "", "message" to "", "date" to "20240301000000") } }))
        open()
        for ((sort, first) in listOf(R.id.tv_sort_views to "514", R.id.tv_sort_comments to "502")) {
            row(1).findViewById<View>(R.id.tv_main_sort).performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(sort).performClick()
            waitUntil("sorted") { adapter?.list?.firstOrNull()?.record_id == first }
            // The footer is laid out again until the adapter reports the end, which takes three
            // pages for 23 articles.
            waitUntil("end of list") { footer(); adapter!!.isEnded }
            // Sorting the collected ids must give back the full set, which proves each article
            // appeared exactly once across the pages.
            assertEquals(all, ids.sortedBy { it })
        }
    }

    @Test
    fun rowHeartTogglesFavouriteWithSnackbarAndShareSendsTitleAndLink() {
        open()
        // The expected share text is a header, the title, a blank line and the article link ending
        // in the id.
        heartSavesAndShareSends(a, { row(2) }, "101",
            "خبرخوان : \nعلائم سه ماهه اول بارداری\n\nhttps://www.newsapp.example/fa/news/101")
    }

    @Test
    fun searchBarOpensSearchWithKeywordAndServiceIdAndSpokenTextSearches() {
        open()
        a.iv_magazineList_search.performClick()
        shown(a.search_layout)
        a.iv_search_go.performClick()
        // With an empty keyword, the search button starts nothing.
        assertNull(shadowOf(a).nextStartedActivity)
        a.et_toolbar_search.setText("خواب")
        a.iv_search_go.performClick()
        var it = nextStarted(a)
        assertEquals(SearchActivity::class.java.name, it.component!!.className)
        // SID is the category's service id and travels with the keyword.
        assertEquals("خواب" to "1", it.getStringExtra("KEYWORD") to it.getStringExtra("SID"))
        a.iv_search_speech.performClick()
        val ask = nextStarted(a)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.action)
        // Two candidates come back, and only the first becomes the keyword.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("تب", "لب")))
        it = nextStarted(a)
        assertEquals("تب" to "1", it.getStringExtra("KEYWORD") to it.getStringExtra("SID"))
    }

    @Test
    fun failedFirstPageShowsRetryIconThatReloads() {
        StubServer.failing += "/news/"
        open(-1)
        shown(a.iv_main_refresh)
        // After a failed first page no adapter is ever set, and only the retry icon is shown.
        assertNull(adapter)
        StubServer.failing.clear()
        a.iv_main_refresh.performClick()
        waitUntil("list") { adapter?.list?.size == 10 }
    }

    @Test
    fun failedLaterPageShowsFooterRetryThatReloadsThePage() {
        open()
        StubServer.failing += "/news/"
        footer()
        // The later page fails without clearing the list and sets the adapter's failure flag.
        waitUntil("failure flagged") { adapter!!.getNewListFail }
        // Once the flag is set, the footer shows its own retry icon.
        val retry = footer().findViewById<View>(R.id.iv_refresh)
        shown(retry)
        StubServer.failing.clear()
        retry.performClick()
        // The retried page brings the list to 12, as in the paging test.
        waitUntil("page 2") { adapter!!.list.size == 12 }
    }

    @Test
    fun emptyFirstPageShowsNoItemsFooter() {
        // An empty news array gives an empty first page.
        StubServer.data.add("news", com.google.gson.JsonArray())
        open(0)
        // The footer shows the no-items label rather than loading or retrying.
        shown(footer().findViewById(R.id.tv_loading_noItem))
    }

    @Test
    fun replyFromCacheWhenOfflineShowsOfflineToast() {
        open()
        // No toast is shown at first, so the one checked later can only come from the refresh.
        assertNull(ShadowToast.getTextOfLatestToast())
        // With no active network and the server shut down, the refresh must be answered without
        // the server.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        StubServer.shutdown()
        refresh()
        waitUntil("offline toast") { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("حافظه آفلاین"))
        // The list keeps its 10 rows from the reply that was answered without the server.
        assertEquals(10, adapter!!.list.size)
    }
}
