/*
 * Robolectric tests of the clinic list screen and the top clinics screen against StubServer data.
 * Each test opens ClinicListActivity as the clinic tab would, changes filters through chips,
 * picker dialogs, the search panel or the near-me button, and waits until the adapter's clinic ids
 * equal the expected list. Every active filter shows as a chip in hsv_clinicList_filters, and each
 * cancel drops only its own filter and reloads. Paging, pull-to-refresh, offline replies, location
 * permission and failure retries are driven by changing StubServer's data and failure sets
 * mid-test.
 */
package com.zenbelix

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import com.zenbelix.clinic.adapter.MainListAdapter
import com.zenbelix.clinic.detail.FreeProfileActivity
import com.zenbelix.clinic.detail.SpecialProfileActivity
import com.zenbelix.clinic.list.ClinicListActivity
import com.zenbelix.clinic.profile.TopProfileActivity
import com.zenbelix.data.model.ComCatsMainModel
import com.zenbelix.stub.StubServer
import com.zenbelix.tools.Setting
import kotlinx.android.synthetic.main.activity_clinic_list.*
import kotlinx.android.synthetic.main.activity_top_profiles.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J46-J51: the clinic list with its filters, and the top clinics, against the server stand-in. */
class ClinicListTest : AppTestBase() {
    private val cat1 = "متخصص زنان و زایمان"

    /** Started as the clinic tab starts it: a category's ID and NAME, or IS_S from its search box. */
    private fun open(id: String? = "1", name: String = cat1): ClinicListActivity {
        val i = Intent(app, ClinicListActivity::class.java)
        // A null id opens in search mode with IS_S and no category, which the search tests use to
        // start without a list.
        if (id == null) i.putExtra("IS_S", true) else i.putExtra("ID", id).putExtra("NAME", name)
        return Robolectric.buildActivity(ClinicListActivity::class.java, i).setup().get()
    }

    /**
     * Nullable because no adapter is set before a first load, as in search mode.
     */
    private fun ClinicListActivity.adapter() = rv_clinicList.adapter as MainListAdapter?
    private fun ClinicListActivity.waitFor(vararg ids: Int) =
        waitUntil("clinics ${ids.toList()}") { adapter()?.list?.map { it.id } == ids.toList() }
    /**
     * Texts of all chips in order, each with a leading cancel mark.
     */
    private fun ClinicListActivity.chips() = texts(hsv_clinicList_filters)

    private fun row(rv: RecyclerView, pos: Int): View {
        // Waits for the holder because rows bind only after the list or dialog loads
        // asynchronously.
        waitUntil("row $pos") { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Picks position pos in the latest picker dialog, used by both the category and the city
     * picker.
     */
    private fun pickInDialog(pos: Int) = row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_picker), pos).performClick()

    private fun ClinicListActivity.search(keyword: String, reserve: Boolean, discount: Boolean) {
        et_clinicList_keyword.setText(keyword)
        sw_clinicList_reserve.isChecked = reserve
        sw_clinicList_discount.isChecked = discount
        // The fields are set first because go reads them when tapped.
        tv_clinicList_searchGo.performClick()
    }

    private fun ClinicListActivity.pullToRefresh() {
        // SwipeRefreshLayout does not call its listener when refreshing is set in code, so the
        // test sets the state and calls the private mListener through reflection.
        srl_clinicList.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(srl_clinicList) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    // ---- J46 ----

    @Test
    fun categoryListsItsClinicsWithFeaturedRowsMarkedAndRowsOpenProfiles() {
        val a = open()
        // Category 1 holds clinics 1 and 4, in that order.
        a.waitFor(1, 4)
        assertEquals(listOf("✕ $cat1"), a.chips())
        val special = row(a.rv_clinicList, 0)
        // Clinic 1 is a special row with a badge and a discount label; clinic 4 is a free row
        // whose layout has no badge view, so findViewById returns null.
        assertEquals(View.VISIBLE, special.findViewById<View>(R.id.iv_clinic_badge).visibility)
        assertTrue(texts(special).contains("%15"))
        val free = row(a.rv_clinicList, 1)
        assertNull(free.findViewById(R.id.iv_clinic_badge))
        special.performClick()
        // Special rows open SpecialProfileActivity and free rows FreeProfileActivity, each with
        // the clinic id as an Int under ID.
        nextStarted(a).let { assertEquals(SpecialProfileActivity::class.java.name, it.component!!.className); assertEquals(1, it.getSerializableExtra("ID")) }
        free.performClick()
        nextStarted(a).let { assertEquals(FreeProfileActivity::class.java.name, it.component!!.className); assertEquals(4, it.getSerializableExtra("ID")) }
    }

    @Test
    fun endOfListLoadsNextPageAndAFailedPageRetriesFromTheFooter() {
        val clinics = StubServer.data["clinics"].asJsonArray
        // Twenty copies of the fourth clinic, ids 101 to 120, give category 1 twenty-two clinics,
        // so a first page of 20 ends at 118 and page 2 holds 119 and 120.
        val free = clinics[3].asJsonObject
        (1..20).forEach { n -> clinics.add(free.deepCopy().apply { addProperty("id", 100 + n); addProperty("title", "مطب $n") }) }
        val a = open()
        waitUntil("first page") { a.adapter()?.list?.size == 20 }
        StubServer.failing += "/Services"
        // Position 20 is the footer after the twentieth row; reaching it asks for page 2, which
        // fails.
        a.rv_clinicList.scrollToPosition(20)
        val refresh = row(a.rv_clinicList, 20).findViewById<View>(R.id.iv_refresh)
        waitUntil("footer retry") { refresh.visibility == View.VISIBLE }
        StubServer.failing.clear()
        refresh.performClick()
        waitUntil("second page") { a.adapter()!!.list.size == 22 }
        assertEquals(listOf(119, 120), a.adapter()!!.list.drop(20).map { it.id })
        a.rv_clinicList.scrollToPosition(22)
        // Scrolling to the new footer asks again; nothing is left, so the adapter ends.
        waitUntil("the end") { a.adapter()!!.isEnded }
    }

    @Test
    fun pullToRefreshReloadsAndOfflineTheCachedReplyShowsTheToast() {
        val a = open()
        a.waitFor(1, 4)
        // Removing clinic 4 from the data shows that the refresh really reads it again.
        StubServer.data["clinics"].asJsonArray.remove(3)
        a.pullToRefresh()
        a.waitFor(1)
        assertTrue(!a.srl_clinicList.isRefreshing)
        // Clinic 1 is removed as well, yet the list must still show it offline, so that list comes
        // from the last reply rather than from the server.
        StubServer.data["clinics"].asJsonArray.remove(0)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        a.pullToRefresh()
        waitUntil("offline toast") { ShadowToast.getTextOfLatestToast()?.startsWith("توجه : به دلیل عدم ارتباط") == true }
        a.waitFor(1)
    }

    @Test
    fun failedFirstPageShowsRetryAndNoResultShowsNoItem() {
        // An error status on the first page shows the refresh label and hides the loading spinner.
        StubServer.failing += "/Services"
        val a = open()
        waitUntil("retry") { a.tv_clinicList_refresh.visibility == View.VISIBLE }
        assertEquals(View.GONE, a.progress_clinicList_loading.visibility)
        StubServer.failing.clear()
        a.tv_clinicList_refresh.performClick()
        a.waitFor(1, 4)
        a.tv_clinicList_filter.performClick()
        // A keyword with no match gives an empty list and the no-item label.
        a.search("ناموجود", false, false)
        a.waitFor()
        assertEquals(View.VISIBLE, a.tv_clinicList_noItem.visibility)
    }

    // ---- J47 ----

    @Test
    fun categoriesDialogReloadsForThePickedCategoryAndItsCancelDropsIt() {
        // Stores the clinic categories so the categories dialog has entries, each built from the
        // id, name and icon in the data.
        Setting.setComCategories(ArrayList(StubServer.data["clinicCats"].asJsonArray.map {
            val c = it as JsonObject
            ComCatsMainModel(c["id"].asString, c["name"].asString, c["icon"].asString)
        }))
        val a = open()
        a.waitFor(1, 4)
        a.tv_clinicList_cats.performClick()
        // Position 1 is the second category, whose clinics are 2 and 6.
        pickInDialog(1)
        a.waitFor(2, 6)
        assertEquals(listOf("✕ متخصص کودکان"), a.chips())
        a.tv_clinicList_filterCat.performClick()
        // Cancelling the category chip lists all six clinics and hides the chip bar once it is
        // empty.
        a.waitFor(1, 2, 3, 4, 5, 6)
        assertEquals(View.GONE, a.hsv_clinicList_filters.visibility)
    }

    // ---- J48 ----

    @Test
    fun cityFromTheSearchPanelReloadsAroundItAndItsCancelDropsIt() {
        val a = open("2", "متخصص کودکان")
        a.waitFor(2, 6)
        a.tv_clinicList_filter.performClick()
        a.tv_clinicList_searchLocation.performClick()
        // The city at position 3 leaves only clinic 6 of category 2.
        pickInDialog(3)
        a.tv_clinicList_searchGo.performClick()
        a.waitFor(6)
        assertEquals(listOf("✕ متخصص کودکان", "✕ اصفهان"), a.chips())
        a.tv_clinicList_filterLocation.performClick()
        a.waitFor(2, 6)
        assertEquals(listOf("✕ متخصص کودکان"), a.chips())
    }

    // ---- J49 ----

    private fun fix(lat: Double, lng: Double) {
        val lm = app.getSystemService(LocationManager::class.java)
        // Sets the same last fix for every provider, so whichever one the app queries returns it.
        lm.allProviders.forEach { p -> shadowOf(lm).setLastKnownLocation(p, Location(p).apply { latitude = lat; longitude = lng }) }
    }

    private fun ClinicListActivity.answerPermission(granted: Boolean) {
        // The app must already have asked for coarse location before the test answers.
        assertTrue(shadowOf(this).lastRequestedPermission.requestedPermissions.contains(ACCESS_COARSE_LOCATION))
        if (granted) shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        // The result is delivered directly with request code 1; on grant the shadow application
        // holds the permission too, so later checks of it succeed.
        onRequestPermissionsResult(1, arrayOf(ACCESS_COARSE_LOCATION),
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
    }

    @Test
    fun nearMeAsksPermissionThenListsAroundTheLastFixAndASecondTapDropsIt() {
        fix(35.7005, 51.3990)
        val a = open()
        a.waitFor(1, 4)
        a.fab_clinicList_near.performClick()
        a.answerPermission(true)
        // Around that fix only clinic 1 remains, and a near-me chip joins the category chip.
        a.waitFor(1)
        assertEquals(listOf("✕ $cat1", "✕ اطراف من"), a.chips())
        // A second tap on the button drops the near-me filter and reloads the category.
        a.fab_clinicList_near.performClick()
        a.waitFor(1, 4)
        assertEquals(listOf("✕ $cat1"), a.chips())
    }

    @Test
    fun nearMeDeniedOrWithoutAFixSaysSo() {
        val a = open()
        a.waitFor(1, 4)
        a.fab_clinicList_near.performClick()
        // Denial shows a toast and leaves the list alone.
        a.answerPermission(false)
        assertEquals("دسترسی به موقعیت مکانی داده نشد", ShadowToast.getTextOfLatestToast())
        a.fab_clinicList_near.performClick()
        a.answerPermission(true)
        waitUntil("waiting toast") { ShadowToast.getTextOfLatestToast() == "در حال یافتن موقعیت شما..." }
        // No fix is set here, so after three seconds of idling the list and chips are unchanged.
        idle(3000)
        assertEquals(listOf(1, 4), a.adapter()!!.list.map { it.id })
        assertEquals(listOf("✕ $cat1"), a.chips())
    }

    // ---- J50 ----

    @Test
    fun searchBoxAppliesKeywordReserveAndDiscountFilters() {
        val a = open(null)
        assertEquals(View.VISIBLE, a.ll_clinicList_search.visibility)
        // Search mode loads nothing until go is tapped.
        assertNull(a.adapter())
        a.search("مطب", true, true)
        a.waitFor(1)
        // Keyword, reserve and discount together leave only clinic 1.
        assertEquals(listOf("✕ مطب", "✕ دارای نوبت‌دهی", "✕ دارای تخفیف"), a.chips())
    }

    @Test
    fun eachSearchCancelDropsOnlyItsOwnFilter() {
        val a = open(null)
        a.search("مطب", true, true)
        a.waitFor(1)
        // Dropping discount widens the result to clinics 1 and 6, dropping reserve adds 4, and the
        // keyword chip stays until its own cancel, after which all six return.
        a.tv_clinicList_filterDiscount.performClick()
        a.waitFor(1, 6)
        a.tv_clinicList_filterReserve.performClick()
        a.waitFor(1, 4, 6)
        assertEquals(listOf("✕ مطب"), a.chips())
        a.tv_clinicList_filterKeyword.performClick()
        a.waitFor(1, 2, 3, 4, 5, 6)
    }

    // ---- J51 ----

    private fun topClinics(): TopProfileActivity = Robolectric.buildActivity(TopProfileActivity::class.java).setup().get()

    @Test
    fun topClinicsListsTheServersClinicsAndARowOpensTheProfile() {
        val a = topClinics()
        // TopProfileActivity lists the two clinics from its appointments request.
        waitUntil("top clinics") { a.rv_clinic_list.adapter?.itemCount == 2 }
        row(a.rv_clinic_list, 0).performClick()
        nextStarted(a).let { assertEquals(SpecialProfileActivity::class.java.name, it.component!!.className); assertEquals(1, it.getSerializableExtra("ID")) }
    }

    @Test
    fun topClinicsFailureShowsRetryWhichReloads() {
        // An error status on that request shows the refresh icon; after failing is cleared,
        // tapping it loads the two clinics.
        StubServer.failing += "/service/appointments"
        val a = topClinics()
        waitUntil("retry") { a.iv_main_refresh.visibility == View.VISIBLE }
        StubServer.failing.clear()
        a.iv_main_refresh.performClick()
        waitUntil("top clinics") { a.rv_clinic_list.adapter?.itemCount == 2 }
    }
}
