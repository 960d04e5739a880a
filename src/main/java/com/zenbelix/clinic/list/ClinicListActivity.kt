/*
 * Hosts the clinic list screen and leaves every decision to ClinicListPresenterImp. The activity
 * forwards taps, search input, dialog picks and permission results to the presenter, and the
 * presenter calls back through ClinicListView to load pages, show filters and report errors. Those
 * callbacks do their view work inside runOnUiThread, so they may arrive from any thread. The
 * list's state lives in the RecyclerView's adapter: it is null while a first page loads or after
 * that page failed, it is a MainListAdapter once a first page arrived, and later pages are
 * appended to it. Both picker dialogs are built once and reused.
 */
package com.zenbelix.clinic.list

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.ResolvableApiException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbelix.R
import com.zenbelix.clinic.adapter.CatsDialogAdapter
import com.zenbelix.clinic.adapter.LocationsDialogAdapter
import com.zenbelix.clinic.adapter.MainListAdapter
import com.zenbelix.clinic.model.ListItemModel
import com.zenbelix.clinic.model.LocationModel
import com.zenbelix.mvp.base.BaseActivity
import com.zenbelix.tools.Setting
import kotlinx.android.synthetic.main.activity_clinic_list.*

/**
 * The clinic list, opened with a category (ID, NAME) or in search mode (IS_S). The toolbar's
 * categories button changes the category at once; the search panel collects keyword, category,
 * city and the reserve and discount switches, and applies them together.
 */
class ClinicListActivity : BaseActivity(), ClinicListView {
    // Assigned at the end of onCreate; the listeners set above it only read it when tapped, which
    // is after onCreate returns.
    private lateinit var presenter: ClinicListPresenter
    // Built on the first open and then kept, so the category list is read from Setting only once
    // per activity.
    private var catsDialog: Dialog? = null
    private var catsAdapter: CatsDialogAdapter? = null
    // Built on the first open; locations.json is parsed only then.
    private var locationsDialog: Dialog? = null

    // The filters last shown by setViewFilters, used to prefill the panel and to drop the keyword.
    private var keyword = ""
    private var isReserve = false
    private var isDiscount = false

    // Wires every listener before creating the presenter, then lets presenter.onCreate read the
    // starting category or search mode from the Intent.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clinic_list)

        rv_clinicList.layoutManager = LinearLayoutManager(this)
        // Pull-to-refresh reloads from the first page without the full-screen spinner, because the
        // refresh indicator is already showing.
        srl_clinicList.setOnRefreshListener { getNewsList(true) }

        tv_clinicList_back.setOnClickListener { finish() }
        tv_clinicList_cats.setOnClickListener { showCatsDialog(true) }
        tv_clinicList_filter.setOnClickListener {
            // The filter button toggles the panel: a second tap hides it and applies nothing.
            if (ll_clinicList_search.visibility == View.VISIBLE) ll_clinicList_search.visibility = View.GONE
            else showSearchFilters()
        }
        fab_clinicList_near.setOnClickListener { presenter.onNearFABClicked(this) }

        tv_clinicList_searchCat.setOnClickListener { showCatsDialog(false) }
        tv_clinicList_searchLocation.setOnClickListener { showLocationsDialog() }
        tv_clinicList_searchGo.setOnClickListener { search() }
        // The keyboard's search action applies the panel like the go button; returning true
        // consumes that action, and any other action falls through to the default handling.
        et_clinicList_keyword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { search(); true } else false
        }

        // The keyword chip reapplies the filters with an empty keyword, keeping the stored reserve
        // and discount values.
        tv_clinicList_filterKeyword.setOnClickListener { presenter.setViewFilterParams("", isReserve, isDiscount) }
        tv_clinicList_filterCat.setOnClickListener { presenter.cancelCatFilter() }
        tv_clinicList_filterLocation.setOnClickListener { presenter.cancelLocationFilter() }
        tv_clinicList_filterReserve.setOnClickListener { presenter.cancelReserveFilter() }
        tv_clinicList_filterDiscount.setOnClickListener { presenter.cancelDiscountFilter() }

        presenter = ClinicListPresenterImp(this, ClinicListModelImp())
        presenter.onCreate(intent)
    }

    // Hides the panel and the keyboard first, then passes the trimmed keyword and both switches.
    // Category and city are not read here, because they already went to the presenter when they
    // were picked.
    private fun search() {
        ll_clinicList_search.visibility = View.GONE
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(et_clinicList_keyword.windowToken, 0)
        presenter.setViewFilterParams(et_clinicList_keyword.text.toString().trim(), sw_clinicList_reserve.isChecked, sw_clinicList_discount.isChecked)
    }

    // A dialog with a title over a list, shared by the categories and the cities.
    private fun listDialog(title: String, adapter: RecyclerView.Adapter<*>): Dialog {
        val dialog = Dialog(this)
        // The layout has its own title view, so the system title bar is removed, and this has to
        // happen before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.c_dialog_clinic_list_picker)
        // The dialog takes the full width, and its height follows the list.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.findViewById<TextView>(R.id.tv_dialog_picker_title).text = title
        val rv = dialog.findViewById<RecyclerView>(R.id.rv_dialog_picker)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        return dialog
    }

    /**
     * From the toolbar (isFromMainList true) the pick reloads the list; from the search panel it
     * is only stored until the search is applied.
     */
    private fun showCatsDialog(isFromMainList: Boolean) {
        if (catsDialog == null) {
            catsAdapter = CatsDialogAdapter(this, Setting.getComCatList(), isFromMainList)
            catsDialog = listDialog("انتخاب دسته", catsAdapter!!)
        }
        // One dialog serves both entry points, so the flag is reset on every open; e.g. opened
        // from the panel after the toolbar, it switches to false and the pick is only stored.
        catsAdapter!!.isFromMainList = isFromMainList
        catsDialog!!.show()
    }

    private fun showLocationsDialog() {
        if (locationsDialog == null) {
            // The city list is read once from the bundled asset, and a TypeToken is used because
            // the list's element type is erased at runtime.
            val locations: ArrayList<LocationModel> = assets.open("locations.json").reader().use {
                Gson().fromJson(it, object : TypeToken<ArrayList<LocationModel>>() {}.type)
            }
            locationsDialog = listDialog("انتخاب شهر", LocationsDialogAdapter(this, locations))
        }
        locationsDialog!!.show()
    }

    // Dismisses the categories dialog and labels the panel's category field with the pick in both
    // modes, then passes the pick on together with its origin flag.
    fun closeCatsDialog(id: String, name: String, isFromMainList: Boolean) {
        catsDialog?.dismiss()
        tv_clinicList_searchCat.text = "دسته: $name"
        presenter.setCatParams(id, name, isFromMainList)
    }

    // A chosen city puts the button back to its my-location icon before the presenter gets the
    // name and coordinates.
    fun closeLocationsDialog(name: String, lat: String, lng: String) {
        locationsDialog?.dismiss()
        tv_clinicList_searchLocation.text = "شهر: $name"
        setFABIcon(false)
        presenter.setLocationParams(name, lat, lng)
    }

    // Row 0 of the cities dialog, "near me".
    fun onNearFABClicked() {
        // The dialog and the panel are closed first, so the located result is visible at once.
        locationsDialog?.dismiss()
        ll_clinicList_search.visibility = View.GONE
        presenter.onNearFABClicked(this)
    }

    // Request code 1 is the location permission. Only a granted first result goes on to locating;
    // a denial, or an empty result from a cancelled request, shows the refusal toast.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) presenter.onLocationPermissionGranted(this)
            else toast("دسترسی به موقعیت مکانی داده نشد")
        }
    }

    // Request code 2 is the location settings dialog of onGPSError; once GPS is on, locate again.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) presenter.onLocationPermissionGranted(this)
    }

    // Asks the user to turn location on, and the answer comes back to onActivityResult with
    // request code 2.
    override fun onGPSError(exception: ResolvableApiException) {
        try {
            exception.startResolutionForResult(this, 2)
        } catch (e: IntentSender.SendIntentException) {
        }
    }

    override fun waitForLocation() = runOnUiThread { toast("در حال یافتن موقعیت شما...") }

    // Ends both loading indicators, whichever of pull-to-refresh or the first load started it.
    override fun showList() = runOnUiThread {
        srl_clinicList.isRefreshing = false
        progress_clinicList_loading.visibility = View.GONE
    }

    override fun isFromCache() = runOnUiThread {
        toast("توجه : به دلیل عدم ارتباط دستگاه شما به اینترنت، اطلاعات از حافظه آفلاین نشان داده شده است.")
    }

    // Starts a load from the first page. It clears the old adapter so that updateNewsList and
    // getNewsListFailed see a first-page state, hides the retry and empty views, and shows the
    // spinner only when the load was not pulled.
    override fun getNewsList(isPullToRefresh: Boolean) = runOnUiThread {
        if (!isPullToRefresh) progress_clinicList_loading.visibility = View.VISIBLE
        tv_clinicList_refresh.visibility = View.GONE
        tv_clinicList_noItem.visibility = View.GONE
        // Later pages that arrive before the new first page are dropped by updateNewsList.
        rv_clinicList.adapter = null
        presenter.getNewsListPTM(Setting.lazyLoad_firstPage)
    }

    // Without an adapter the first page failed, and a retry button replaces the list; otherwise
    // the list's footer offers the retry.
    override fun getNewsListFailed() = runOnUiThread {
        val adapter = rv_clinicList.adapter as MainListAdapter?
        if (adapter == null) {
            tv_clinicList_refresh.visibility = View.VISIBLE
            tv_clinicList_refresh.setOnClickListener { getNewsList() }
        } else {
            adapter.getListFail = true
            adapter.notifyDataSetChanged()
        }
    }

    // Mirrors the presenter's current filters. It stores the keyword and switches for the panel,
    // shows one chip per active filter, hides the chip strip when none is active, and labels the
    // panel's category and city fields, with a fixed label when that filter is off; e.g. a
    // discount filter alone leaves one chip visible and the strip shown.
    override fun setViewFilters(isKeywordFilter: Boolean, isCatFilter: Boolean, isLocationFilter: Boolean, isReserveFilter: Boolean, isDiscountFilter: Boolean, keyword: String, cat: String, location: String) = runOnUiThread {
        this.keyword = keyword
        isReserve = isReserveFilter
        isDiscount = isDiscountFilter
        setFilter(tv_clinicList_filterKeyword, isKeywordFilter, keyword)
        setFilter(tv_clinicList_filterCat, isCatFilter, cat)
        setFilter(tv_clinicList_filterLocation, isLocationFilter, location)
        setFilter(tv_clinicList_filterReserve, isReserveFilter, "دارای نوبت‌دهی")
        setFilter(tv_clinicList_filterDiscount, isDiscountFilter, "دارای تخفیف")
        val any = isKeywordFilter || isCatFilter || isLocationFilter || isReserveFilter || isDiscountFilter
        hsv_clinicList_filters.visibility = if (any) View.VISIBLE else View.GONE
        tv_clinicList_searchCat.text = "دسته: " + if (isCatFilter) cat else "همه"
        tv_clinicList_searchLocation.text = "شهر: " + if (isLocationFilter) location else "همه"
    }

    // Each label gets a leading cross because a tap on the chip removes that filter, through the
    // listeners set in onCreate.
    private fun setFilter(chip: TextView, isActive: Boolean, label: String) {
        chip.visibility = if (isActive) View.VISIBLE else View.GONE
        chip.text = "✕ $label"
    }

    // Refills the panel from the last applied filters, so edits left unapplied are thrown away
    // when it reopens, then focuses the keyword field and asks for the keyboard.
    override fun showSearchFilters() = runOnUiThread {
        et_clinicList_keyword.setText(keyword)
        sw_clinicList_reserve.isChecked = isReserve
        sw_clinicList_discount.isChecked = isDiscount
        ll_clinicList_search.visibility = View.VISIBLE
        et_clinicList_keyword.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(et_clinicList_keyword, InputMethodManager.SHOW_IMPLICIT)
    }

    // Replaces whatever adapter is set with a fresh one, so a reload never mixes in the old rows.
    override fun setNewsList(newsList: ArrayList<ListItemModel>, idList: ArrayList<Int>, url: String) = runOnUiThread {
        // An empty first page ends the paging at once.
        rv_clinicList.adapter = MainListAdapter(this, newsList, presenter, newsList.isEmpty())
    }

    override fun updateNewsList(newsList: ArrayList<ListItemModel>, idList: ArrayList<Int>, url: String) = runOnUiThread {
        val adapter = rv_clinicList.adapter as MainListAdapter? ?: return@runOnUiThread
        adapter.list.addAll(newsList)
        // An empty page ends the paging, e.g. a page of 0 items sets isEnded to true; a non-empty
        // page sets it back to false.
        adapter.isEnded = newsList.isEmpty()
        adapter.notifyDataSetChanged()
    }

    override fun setFABIcon(isNear: Boolean) = runOnUiThread {
        // While "near me" is on, a tap on the button turns it off.
        fab_clinicList_near.setImageResource(if (isNear) android.R.drawable.ic_menu_close_clear_cancel else android.R.drawable.ic_menu_mylocation)
    }

    override fun onNotItemFound() = runOnUiThread { tv_clinicList_noItem.visibility = View.VISIBLE }

    // Once a list shows, the filter tutorial is shown once, and on a later list the near-me one.
    override fun onYesItem() = runOnUiThread {
        tv_clinicList_noItem.visibility = View.GONE
        // Each call shows at most one tutorial, so the near-me tutorial waits until the filter one
        // has been marked as learned.
        if (!Setting.isFilterLearned()) {
            showTutorial(tv_clinicList_filter, getString(R.string.cl_tutorial_filter), Gravity.BOTTOM)
            Setting.setFilterLearned()
        } else if (!Setting.isNearLearned()) {
            showTutorial(fab_clinicList_near, getString(R.string.cl_tutorial_near), Gravity.TOP)
            Setting.setNearLearned()
        }
    }
}
