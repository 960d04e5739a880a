/*
 * Lists the callbacks the presenter drives: list loading, filling and failure, the filter-chip
 * state, the search filters, the near button icon, waiting for location and GPS-settings errors
 * that can be resolved.
 */
package com.zenbelix.clinic.list

import com.google.android.gms.common.api.ResolvableApiException
import com.zenbelix.clinic.model.ListItemModel

interface ClinicListView {
    //general
    fun showList()

    fun isFromCache()

    fun getNewsList(isPullToRefresh: Boolean = false)

    fun getNewsListFailed()

    fun setViewFilters(isKeywordFilter: Boolean, isCatFilter: Boolean, isLocationFilter: Boolean, isReserveFilter: Boolean, isDiscountFilter: Boolean, keyword: String, cat: String, location: String)

    fun showSearchFilters()

    fun waitForLocation()


    fun setNewsList(newsList: ArrayList<ListItemModel>, idList: ArrayList<Int>, url: String)

    fun updateNewsList(newsList: ArrayList<ListItemModel>, idList: ArrayList<Int>, url: String)

    //fab
    fun setFABIcon(isNear: Boolean)

    fun onNotItemFound()

    fun onYesItem()

    fun onGPSError(exception: ResolvableApiException)

}
