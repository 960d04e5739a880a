/*
 * Callbacks the presenter uses to drive the screen. setNewsList receives a first page,
 * updateNewsList receives later pages, isFromCache marks cached data, and getNewsListFailed
 * reports a null result.
 */
package com.zenbelix.mvp.magazine_list

import com.zenbelix.data.model.IrCatsChildModel
import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.tools.Setting

interface MagazineListView {
    fun setPageTitle(title: String)
    fun getNewsList(serviceId: String? = null, isPullToRefresh: Boolean = false)
    fun isFromCache()
    fun setNewsList(newsList: ArrayList<NewsItemModel>, serviceId: String, sortType: Setting.SortType, url: String, subCatList: ArrayList<IrCatsChildModel>)
    fun updateNewsList(newsList: ArrayList<NewsItemModel>, url: String)
    fun getNewsListFailed()
    fun showSubCatsDialog(subCatList: ArrayList<IrCatsChildModel>)
}
