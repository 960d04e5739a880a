/*
 * Keeps the clinic list's filter state (category, location, keyword, reserve and discount flags,
 * page number) and turns it into list requests and view updates. Each filter setter or cancel
 * changes its fields, asks the view to reload with getNewsList, and then pushes the full set of
 * filter flags and labels with setViewFilters. getNewsListPTM sets the page and gives the model
 * this presenter and a URL built from every filter field; getNewsListMTP takes the returned list
 * and sends it to the view. The near button goes through a permission check, the last known
 * location, a settings check and, if needed, one location update, and ends in setLocationParams.
 */
package com.zenbelix.clinic.list

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.zenbelix.clinic.model.ListItemModel
import com.zenbelix.tools.Setting

import kotlin.concurrent.thread

class ClinicListPresenterImp(val view: ClinicListView, val model: ClinicListModel) : ClinicListPresenter {

    /**
     * 1-based page number. First-page loads and location changes reset it to 1, and next-page
     * loads raise it; getNewsListMTP uses page == 1 to choose between setNewsList and
     * updateNewsList.
     */
    private var page = 1
    /**
     * "0" means no category, so the category flag is always computed as catId != "0".
     */
    private var catId = "0"
    private var catName = ""
    private var locationName = ""
    /**
     * "0" means no location; onLocationPermissionGranted reuses the stored coordinates whenever
     * lat is not "0".
     */
    private var lat = "0"
    private var lng = "0"
    private var searchKeyword = ""
    /**
     * discount and reserve hold ready query fragments, empty when off, so isNotEmpty() doubles as
     * the filter flag.
     */
    private var discount = ""
    private var reserve = ""

    /**
     * With no extras it returns early, leaving the defaults and loading nothing. An "ID" extra
     * also requires "NAME", because both are read with !!, and "IS_S" opens the search filters
     * instead of loading.
     */
    override fun onCreate(intent: Intent) {
        val bundle = intent.extras ?: return

        if (bundle.containsKey("ID")) {
            catId = intent.extras!!.getString("ID")!!
            catName = intent.extras!!.getString("NAME")!!
        }

        if (bundle.containsKey("IS_S")) {
            view.showSearchFilters()
        } else {
            view.getNewsList()
            view.setViewFilters(searchKeyword.isNotEmpty(), catId != "0", locationName.isNotEmpty(), reserve.isNotEmpty(), discount.isNotEmpty(), searchKeyword, catName, locationName)
        }
    }

    /**
     * For example ("x", true, false) sets reserve to "&hasReserve=true" and discount to "", and
     * the view then shows the keyword and reserve filters as active.
     */
    override fun setViewFilterParams(keyword: String, isReserve: Boolean, isDiscount: Boolean) {
        searchKeyword = keyword

        reserve = if (isReserve) "&hasReserve=true" else ""
        discount = if (isDiscount) "&hasDiscount=true" else ""

        view.getNewsList()
        view.setViewFilters(searchKeyword.isNotEmpty(), catId != "0", locationName.isNotEmpty(), reserve.isNotEmpty(), discount.isNotEmpty(), searchKeyword, catName, locationName)
    }

    /**
     * The location and the page reset are always stored, but only isNear = true reloads the list
     * and refreshes the filters; otherwise a later reload picks them up.
     */
    override fun setLocationParams(name: String, lat: String, lng: String, isNear: Boolean) {
        locationName = name
        this.lat = lat
        this.lng = lng
        page = 1
        if (isNear) {
            view.setFABIcon(isNear)
            view.getNewsList()
            view.setViewFilters(searchKeyword.isNotEmpty(), catId != "0", true, reserve.isNotEmpty(), discount.isNotEmpty(), searchKeyword, catName, locationName)
        }
    }

    /**
     * When isFromMainList is false the category is only stored until the next reload.
     */
    override fun setCatParams(id: String, name: String, isFromMainList: Boolean) {
        catId = id
        catName = name
        if (isFromMainList) {
            view.getNewsList()
            view.setViewFilters(searchKeyword.isNotEmpty(), catId != "0", locationName.isNotEmpty(), reserve.isNotEmpty(), discount.isNotEmpty(), searchKeyword, catName, locationName)
        }
    }

    /**
     * Any other pageType keeps the current page.
     */
    override fun getNewsListPTM(pageType: Int) {
        when (pageType) {
            Setting.lazyLoad_firstPage ->
                // reload from the first page
                page = 1
            Setting.lazyLoad_nextPage ->
                // load the next page
                page++
        }
        model.getNewsList(this, Setting.getClinicListUrl(catId, lat, lng, page, searchKeyword, discount, reserve))
    }

    /**
     * The list is handled on a new thread. A null list is reported as a failure. Items with a null
     * id or title are dropped first, so id!! cannot throw and idList keeps the list's order. For
     * example, three items with one null title give two items and two ids.
     */
    override fun getNewsListMTP(list: ArrayList<ListItemModel>?, url: String?, isFromCache: Boolean) {
        thread {
            view.showList()
            if (list == null) {
                view.getNewsListFailed()
            } else {
                list.removeAll { item -> item.id == null || item.title == null }

               val  idList = arrayListOf<Int>()
                list.forEach { idList.add(it.id!!) }

                // An empty first page clears the list and reports that nothing was found; an empty
                // later page is passed to updateNewsList, still empty.
                if (list.isEmpty()) {
                    if (page == 1) {
                        //empty
                        view.setNewsList(list, idList, url!!)
                        view.onNotItemFound()
                    } else {
                        view.updateNewsList(list, idList, url!!)
                    }
                } else {
                    // The cache flag is reported only for non-empty results.
                    if (isFromCache) view.isFromCache()
                    if (page == 1) {
                        view.setNewsList(list, idList, url!!)
                        view.onYesItem()
                    } else {
                        view.updateNewsList(list, idList, url!!)
                    }
                }
            }
        }
    }

    override fun cancelCatFilter() {
        catId = "0"
        catName = ""
        view.getNewsList()
        view.setViewFilters(searchKeyword.isNotEmpty(), false, locationName.isNotEmpty(), reserve.isNotEmpty(), discount.isNotEmpty(), searchKeyword, catName, locationName)
    }

    override fun cancelLocationFilter() {
        locationName = ""
        lat = "0"
        lng = "0"
        view.setFABIcon(false)
        view.getNewsList()
        view.setViewFilters(searchKeyword.isNotEmpty(), catId != "0", false, reserve.isNotEmpty(), discount.isNotEmpty(), searchKeyword, catName, locationName)
    }

    override fun cancelReserveFilter() {
        reserve = ""
        view.getNewsList()
        view.setViewFilters(searchKeyword.isNotEmpty(), catId != "0", locationName.isNotEmpty(), false, discount.isNotEmpty(), searchKeyword, catName, locationName)
    }

    override fun cancelDiscountFilter() {
        discount = ""
        view.getNewsList()
        view.setViewFilters(searchKeyword.isNotEmpty(), catId != "0", locationName.isNotEmpty(), reserve.isNotEmpty(), false, searchKeyword, catName, locationName)
    }

    //fab
    override fun onNearFABClicked(activity: ClinicListActivity) {
        // The label compared here is the one onGetLocation sets, so a tap while the near filter is
        // on cancels it. Otherwise the tap asks for coarse location with request code 1, or goes
        // straight on if that permission is already granted.
        if (locationName == "اطراف من") cancelLocationFilter()
        else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 1)
            else onLocationPermissionGranted(activity)
        }
    }

    /**
     * Returns false when there is no location manager or provider, or when a last known location
     * was found and applied. It returns true when there is no fix yet, and callers treat that as
     * still waiting.
     */
    private fun getLastLocation(activity: ClinicListActivity, requestLocationUpdates: Boolean): Boolean {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

        val criteria = Criteria()

        val bestProvider = locationManager?.getBestProvider(criteria, false) ?: return false

        val location = locationManager.getLastKnownLocation(bestProvider)

        if (location != null) {
            onGetLocation(location)
            return false
        } else if (requestLocationUpdates) {
            // The first fix applies the near filter and reloads the list; the listener is then
            // removed, so it neither keeps the activity nor reloads on later fixes.
            locationManager.requestLocationUpdates(bestProvider, 400, 1f, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    locationManager.removeUpdates(this)
                    onGetLocation(location)
                }

                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            })
        }
        return true
    }

    /**
     * Stored coordinates are reapplied without a lookup. Otherwise the last known location is
     * tried first. Only if there is none is a balanced-power, single-update request checked
     * against the device settings. On success the lookup is retried with updates, and a resolvable
     * failure goes to onGPSError and clears doWork.
     */
    override fun onLocationPermissionGranted(activity: ClinicListActivity) {
        var doWork = false

        if (lat != "0") onGetLocation()
        else {
            doWork = getLastLocation(activity, false)
            if (doWork) {
                val settingsClient = LocationServices.getSettingsClient(activity)

                val mLocationRequest = LocationRequest.create()?.run {
                    priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                    interval = 100
                    fastestInterval = 1000
                    numUpdates = 1
                    this
                }

                if (mLocationRequest != null && settingsClient != null) {
                    LocationSettingsRequest.Builder().run {
                        addLocationRequest(mLocationRequest)
                        setAlwaysShow(true)
                        settingsClient.checkLocationSettings(build())
                                .addOnSuccessListener(activity, OnSuccessListener<LocationSettingsResponse> {
                                    doWork = getLastLocation(activity, true)
                                }).addOnFailureListener(activity, OnFailureListener {
                                    if (it is ResolvableApiException) {
                                        doWork = false
                                        view.onGPSError(it)
                                    }
                                })
                    }

                    // Needs a Looper on the calling thread, because myLooper()!! throws without
                    // one. After 200 ms waitForLocation runs only if doWork is still true, so a
                    // resolvable settings failure within that time stops it.
                    val handler = Handler(Looper.myLooper()!!)

                    handler.postDelayed({
                        if (doWork) view.waitForLocation()
                    }, 200)
                }
            }
        }
    }

    /**
     * Called with no argument, it keeps the stored lat and lng. It passes isNear = true, so
     * setLocationParams reloads the list and switches the button icon.
     */
    private fun onGetLocation(location: Location? = null) {
        if (location != null) {
            lat = location.latitude.toString()
            lng = location.longitude.toString()
        }
        page = 1
        setLocationParams("اطراف من", lat, lng, true)
    }

}
