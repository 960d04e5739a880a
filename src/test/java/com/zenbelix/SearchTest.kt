/*
 * Checks the search results screen: opening it from the magazine tab's search bar, paging to the
 * end, opening an article, the favourite and share actions, an empty result and a failed first
 * page. open builds SearchActivity into a and can wait for a given row count. row keeps asking its
 * position function while it scrolls, until that row is laid out, so footer follows the list as it
 * grows to its last item.
 */
package com.zenbelix

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.zenbelix.adapter.SearchListAdapter
import com.zenbelix.mvp.main.MainActivity
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.mvp.search.SearchActivity
import com.zenbelix.stub.StubServer
import kotlinx.android.synthetic.main.activity_main.vp_main
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SearchTest : AppTestBase() {
    private lateinit var a: SearchActivity
    /**
     * Null until results arrive, and it stays null when nothing is found.
     */
    private val adapter get() = a.rv_search.adapter as SearchListAdapter?

    /** Opens the results with [intent], by default as the magazine tab's search bar puts it; waits for [n] rows unless n < 0. */
    private fun open(keyword: String, n: Int = 10, intent: Intent = Intent(app, SearchActivity::class.java)
        .putExtra("KEYWORD", keyword).putExtra("SID", "0")) {
        a = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        // A negative n skips the wait, for tests that expect no rows.
        if (n >= 0) waitUntil("results") { adapter?.list?.size == n }
    }

    /** Scrolls to the row at [at], asked again while pages arrive, and returns it once laid out. */
    private fun row(at: () -> Int): View {
        var pos = 0
        // at() is evaluated again on every poll, so a position that depends on the item count
        // follows newly arrived pages.
        waitUntil("row") { pos = at(); a.rv_search.scrollToPosition(pos); a.rv_search.findViewHolderForAdapterPosition(pos) != null }
        return a.rv_search.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun row(pos: Int) = row { pos }

    private fun footer() = row { adapter!!.itemCount - 1 }

    /**
     * Alpha 1 means any fade-in has finished, not just that the view is visible.
     */
    private fun shown(v: View) = waitUntil("view shown") { v.isShown && v.alpha == 1f }

    @Test
    fun magazineTabSearchOpensResultsTitledWithKeywordThatPageOnAndOpenAnArticle() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("tabs") { main.vp_main.adapter?.count == 4 }
        main.findViewById<View>(R.id.iv_toolbar_search).performClick()
        idle(400)
        val field = main.findViewById<EditText>(R.id.et_toolbar_search)
        assertTrue(field.isShown)
        field.setText("در")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val search = nextStarted(main)
        // The search bar passes SID "0", the same value open uses by default.
        assertEquals("0", search.getStringExtra("SID"))
        // The keyword argument is unused here, because the captured intent already carries it.
        open("", intent = search)
        assertEquals("نتایج جستجوی در", a.tv_search_title.text)
        // The first three result ids, in order.
        assertEquals(listOf("201", "102", "202"), adapter!!.list.take(3).map { it.record_id })
        assertTrue(texts(row(0)).contains("جدول رشد کودک در سال اول"))
        // Reaching the footer loads page two, which brings the list to 13 results; reaching it
        // again finds no more pages.
        footer()
        waitUntil("page 2") { adapter!!.list.size == 13 }
        footer()
        waitUntil("end of results") { adapter!!.isEnded }
        waitUntil("footer spinner gone") { !footer().findViewById<View>(R.id.anim_loading).isShown }
        // Row 12 is the last of the 13 results and opens article 212.
        row(12).performClick()
        val open = nextStarted(a)
        assertEquals(MagazineDetailActivity::class.java.name, open.component!!.className)
        assertEquals("212", open.getStringExtra("ID"))
    }

    @Test
    fun resultRowHeartTogglesFavouriteWithSnackbarAndShareSendsTitleAndLink() {
        open("در")
        heartSavesAndShareSends(a, { row(0) }, "201",
            "مجله : \nجدول رشد کودک در سال اول\n\nhttps://www.app.example/fa/news/201")
    }

    @Test
    fun noResultsShowNotFoundText() {
        open("zzz", -1)
        shown(a.tv_search_notFound)
        // With no results, the adapter is never set.
        assertNull(adapter)
    }

    @Test
    fun failedFirstPageShowsRetryIconThatReloads() {
        // Requests to the search path fail until the list is cleared, so the first page shows the
        // retry icon.
        StubServer.failing += "/search/"
        open("در", -1)
        shown(a.iv_loading_refresh)
        // Cleared before the tap, so the reload succeeds and fills ten rows.
        StubServer.failing.clear()
        a.iv_loading_refresh.performClick()
        waitUntil("results") { adapter?.list?.size == 10 }
    }
}
