/*
 * Presenter contract for the clinic list screen. It takes location, category and filter parameters
 * from the view and drives loading. Fetched results come back from ClinicListModelImp through
 * getNewsListMTP.
 */
package com.zenbelix.clinic.list

import android.content.Intent
import com.zenbelix.clinic.model.ListItemModel

interface ClinicListPresenter
{
    fun onCreate(intent: Intent)
    fun setLocationParams(name: String, lat:String, lng: String, isNear: Boolean = false)
    fun setCatParams(id: String, name:String, isFromMainList: Boolean)
    fun setViewFilterParams(keyword: String, isReserve: Boolean, isDiscount: Boolean)
    fun onNearFABClicked(activity: ClinicListActivity)
    fun onLocationPermissionGranted(activity: ClinicListActivity)
    fun cancelReserveFilter()
    fun cancelDiscountFilter()
    fun cancelCatFilter()
    fun cancelLocationFilter()
    // Called by the model with the fetched items, or with null when the request failed.
    fun getNewsListMTP(items: ArrayList<ListItemModel>?, url: String?, isFromCache: Boolean = false)
    fun getNewsListPTM(pageType: Int)
}
