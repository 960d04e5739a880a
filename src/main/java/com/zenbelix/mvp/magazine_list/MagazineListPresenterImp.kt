/*
 * Drives a paged news list for one category read from the launching intent. onCreate must run
 * first, because catModel is set there and every other method reads it. A load goes from
 * getNewsListPTM, which sets the page and builds the URL, to the model. The model calls back into
 * getNewsListMTP, which filters the items on a worker thread and either replaces the view's list
 * or passes it a later page. The page number and the last shown publish date persist between calls
 * so that successive pages do not overlap.
 */
package com.zenbelix.mvp.magazine_list

import android.content.Intent
import com.zenbelix.data.model.IrCatsMainModel
import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.tools.Setting
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

class MagazineListPresenterImp(val view: MagazineListView, val model: MagazineListModel) : MagazineListPresenter {

    private lateinit var catModel: IrCatsMainModel
    /**
     * Set by getNewsListPTM, then read again when the reply arrives to choose between first-page
     * and later-page handling.
     */
    private var page: Int = 1
    /**
     * Parses pdate strings of fourteen digits, from year down to seconds.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
    private lateinit var firstPdate: Date
    /**
     * Publish date of the last item shown. Each later page's head is compared against it.
     */
    private lateinit var lastPdate: Date


    override fun onCreate(intent: Intent) {
        intent.extras?.let {
            if (it.containsKey("CAT_MODEL")) {
                catModel = it.get("CAT_MODEL") as IrCatsMainModel
            }
        }
        view.getNewsList(catModel.id)
    }

    override fun setPageTitle() {
        view.setPageTitle(catModel.name)
    }


    override fun getNewsListPTM(pageType: Int, sortType: Setting.SortType, catId: String?) {
        when (pageType) {
            Setting.lazyLoad_firstPage -> {
                page = 1
            }
            Setting.lazyLoad_nextPage -> {
                page++
            }
        }

        // A null catId falls back to the category's own id.
        model.getNewsList(this, Setting.getNewsListUrl(sortType, catModel.id, catId
                ?: catModel.id, page), sortType)
    }

    private fun parseDate(pdate: String): Date {
        return dateFormat.parse(pdate)
    }

    override fun getNewsListMTP(list: ArrayList<NewsItemModel>?, url: String?, sortType: Setting.SortType, isFromCache: Boolean) {
        thread {
            list?.let { newsList ->

                newsList.removeAll {
                    it.record_id == null || it.title == null
                }

                if (newsList.isEmpty()) {
                    if (page == 1) {
                        view.setNewsList(newsList, catModel.id, sortType, url!!, catModel.subCat)
                    } else {
                        view.updateNewsList(newsList, url!!)
                    }
                    return@thread
                }

                if (isFromCache)
                    view.isFromCache()

                // Later pages depend on lastPdate from earlier pages; only the newest-first order
                // skips by date, the other orders are sorted by counts and append their pages whole.
                if (page != 1) {
                    firstPdate = parseDate(newsList.first().pdate)

                    // Skip items that are not older than the last item already shown
                    while (sortType == Setting.SortType.MOST_NEWS && (firstPdate.after(lastPdate) || firstPdate == lastPdate)) {
                        newsList.removeAt(0)
                        if (newsList.isEmpty())
                            break
                        firstPdate = parseDate(newsList.first().pdate)
                    }

                    // If every item was skipped, lastPdate keeps its previous value.
                    if (newsList.isNotEmpty())
                        lastPdate = parseDate(newsList.last().pdate)

                    view.updateNewsList(newsList, url!!)
                } else {
                    lastPdate = parseDate(newsList.last().pdate)
                    view.setNewsList(newsList, catModel.id, sortType, url!!, catModel.subCat)
                }

            } ?: view.getNewsListFailed()
        }
    }

    override fun showSubCatsDialog() {
        view.showSubCatsDialog(catModel.subCat)
    }
}
