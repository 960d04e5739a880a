/*
 * getNewsListPTM starts a load and getNewsListMTP receives the model's result. isFromCache
 * defaults to false, which the model's failure call relies on.
 */
package com.zenbelix.mvp.magazine_list

import android.content.Intent
import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.tools.Setting

interface MagazineListPresenter {
    fun setPageTitle()
    fun onCreate(intent: Intent)
    fun getNewsListPTM(pageType: Int, sortType: Setting.SortType, catId: String?)
    fun getNewsListMTP(list: ArrayList<NewsItemModel>?, url: String?, sortType: Setting.SortType, isFromCache: Boolean = false)
    fun showSubCatsDialog()
}
