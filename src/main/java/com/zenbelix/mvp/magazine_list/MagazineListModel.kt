/*
 * Declares the one request a presenter makes to load news from a URL.
 */
package com.zenbelix.mvp.magazine_list

import com.zenbelix.tools.Setting

interface MagazineListModel {
    fun getNewsList(presenter: MagazineListPresenter, url: String, sortType: Setting.SortType)
}
