/*
 * Keeps the app's stored preferences and lists, builds request paths and store intents, and
 * renders article HTML, all through static members of one companion object. Most state lives in
 * the default Paper book under short private keys, and each read supplies a default that stands in
 * for a value never written. Favourites and the seen list use separate books whose keys are the
 * data and whose values are save stamps, so order comes from the stamps. getBody reads font, size,
 * day mode and background each time it assembles a page, so a preference change shows on the next
 * render. The tutorial methods form one sequence: the setter advances a chain of flags, and the
 * two getters report the step that chain is on.
 */
package com.zenbelix.tools

import android.content.Intent
import android.net.Uri

import com.zenbelix.R
import com.zenbelix.data.model.ComCatsMainModel
import com.zenbelix.data.model.IrCatsMainModel
import com.zenbelix.data.model.ToolsModel
import com.zenbelix.data.model.news.NewsBodyModel
import com.zenbelix.data.model.news.NewsItemModel

import io.paperdb.Paper

import java.util.ArrayList
import java.util.Calendar
import java.util.Timer

/**
 * Has no instance members; everything is reached through the companion, as Setting.name, without
 * creating an object.
 */
class Setting {
    /**
     * Chooses which listing path getNewsListUrl builds.
     */
    enum class SortType {
        MOST_NEWS, MOST_VIEWS, MOST_COMMENTS
    }

    companion object {
        const val bundle_catModel: String = "CAT_MODEL"

        /**
         * Relative paths with no host; the methods below append ids, filters and page numbers to
         * them.
         */
        private const val baseUrl_MostNews_Main: String = "news/service/"
        private const val baseUrl_MostNews_Cat: String = "news/cat/"
        private const val baseUrl_MostVisit: String = "most/visited?service_id="
        private const val baseUrl_MostComment: String = "most/comments?service_id="

        /**
         * Example: service "5", category "5", page 2 gives "news/service/5/2" for MOST_NEWS, and
         * "most/visited?service_id=5&cat_id=0&page=2" for MOST_VIEWS; category "12" instead gives
         * "news/cat/12/2".
         */
        fun getNewsListUrl(sortType: SortType, serviceId: String, catId: String, page: Int): String {
            // A category equal to its own service stands for the whole service and is sent as "0".
            val updatedCatId = if (catId == serviceId) "0" else catId

            return when (sortType) {
                // Any category id beginning with '0', not just "0" itself, takes the service path.
                SortType.MOST_NEWS -> "${if (updatedCatId.startsWith('0')) baseUrl_MostNews_Main + serviceId else baseUrl_MostNews_Cat + updatedCatId}/$page"
                SortType.MOST_VIEWS -> baseUrl_MostVisit + serviceId + "&cat_id=" + updatedCatId + "&page=" + page
                SortType.MOST_COMMENTS -> baseUrl_MostComment + serviceId + "&cat_id=" + updatedCatId + "&page=" + page
            }
        }

        /**
         * search, takhfif and reserve are joined straight after q= with no separator, so any
         * "&name=" for the last two must be inside those strings; no value is URL-encoded here.
         */
        fun getClinicListUrl(catId: String, lat: String, lng: String, page: Int, search: String, takhfif: String, reserve: String): String {
            return "https://clinic.app.example/Services/Ads/Search?version=3&groupId=$catId&lat=$lat&lng=$lng&threshold=2&page=$page&pageSize=20&q=$search$takhfif$reserve"
        }

        /**
         * The keyword goes into the path as given, without encoding, and the category is always 0.
         */
        fun getSearchListUrl(keyword: String, serviceId: String, page: Int): String {
            return "search/$keyword?service_id=$serviceId&cat_id=0&page=$page"
        }

        fun getNewsBodyUrl(recordId: String): String {
            return "news/full/$recordId"
        }

        /**
         * Ten comments per page.
         */
        fun getCommentsUrl(recordId: String, page: Int): String {
            return "comments/$recordId?rpp=10&page=$page"
        }

        fun getAddCommentUrl(id: String): String {
            return "comments/$id"
        }

        /**
         * Distinct integer codes; only equality between them matters.
         */
        const val lazyLoad_firstPage = 0
        const val lazyLoad_nextPage = 1
        const val lazyLoad_retry = 2

        const val animationDuration = 300L
        const val animationDurationShort = 170L
        const val splashDuration = 1000L

        const val extra_name = "NAME"
        const val extra_id = "ID"
        const val extra_isSearch = "IS_S"
        const val extra_searchKeyword = "KEYWORD"
        const val extra_searchId = "SID"
        const val extra_url = "URL"
        const val extra_position = "POS"
        const val extra_images = "IMAGES"
        const val extra_notificationNewsId = "NOT_ID"
        const val extra_videoUrl = "V_URL"
        const val extra_videoTitle = "V_T"
        const val extra_isClinicNotification = "IS_CLINIC"

        /**
         * These strings are the keys actually held in the default book, so renaming one leaves
         * stored data under the old key and reads fall back to their defaults.
         */
        private const val isDayMode: String = "IS_DAY_MODE"
        private const val isAutoTheme: String = "AUTO"
        private const val fontSize: String = "SIZE"
        private const val fontName: String = "FONT"
        private const val backgroundColor: String = "BACKGROUND"
        private const val userName: String = "NAME"
        private const val getNotification: String = "GET_NOT"
        private const val isFirstOpen: String = "IS_FIRST"
        private const val configNewDb: String = "DB"
        private const val configNewVersion: String = "APP"
        private const val configIsForceUpdate: String = "F_UP"
        private const val configIsMaintenance: String = "MTN"
        private const val version: String = "VERSION"
        private const val comCatsData: String = "COM_CATS"
        private const val irCatsData: String = "IR_CATS"
        private const val toolsList: String = "TOOLS_LIST"
        private const val irTabsSize: String = "IR_TAB_COUNT"
        private const val irTabsIdList: String = "IR_TAB_IDS"
        private const val bottomBannerVisibility: String = "BOTTOM_BANNER_V"
        private const val centralBannerVisibility: String = "C_BANNER_V"
        private const val topArticleTotalCount: String = "T_A_T"
        private const val topArticleNewsCount: String = "T_A_N"

        /**
         * favIds through cFavIsSpecial, and seenList, name whole books rather than keys; saveStamp
         * and the entries after seenList are keys in the default book.
         */
        private const val favIds: String = "FAV_IDS"
        private const val favTitles: String = "FAV_TITS"
        private const val favDates: String = "FAV_DATES"
        private const val cFavIds: String = "C_FAV_IDS"
        private const val cFavTitles: String = "C_FAV_TITS"
        private const val cFavCats: String = "C_FAV_DATES"
        private const val cFavIsSpecial: String = "C_FAV_S"
        private const val notifOffShows: String = "N_OFF"
        private const val seenList: String = "SEEN"
        private const val saveStamp: String = "SAVE_STAMP"
        private const val lastConfigDay: String = "DATE"
        private const val isRated: String = "RA"
        private const val isRecreate: String = "R"
        private const val settingLearned: String = "L_S"
        private const val magazineSettingLearned: String = "L_M_S"
        private const val nearLearned: String = "L_N"
        private const val weeksLearned: String = "L_W"
        private const val adviceLearned: String = "L_A"
        private const val clinicLearned: String = "L_C"
        private const val clinicFilterLearned: String = "L_F"
        private const val toolsLearned: String = "L_T"
        private const val isAdviceActive: String = "ADVICE"

        /**
         * The stored flag decides whether the tutorial step after clinic is advice or weeks; it
         * reads false until written.
         */
        fun setAdviceActive(isActive: Boolean) {
            Paper.book().write(isAdviceActive, isActive)
        }

        fun isAdviceActive(): Boolean {
            return Paper.book().read(isAdviceActive, false)
        }

        /**
         * code1 to code9 are joined in getBody with values between them: the font file name after
         * code1 (inside the url to the font resource folder), the size after code2, and "px; "
         * plus the colour rules after code3.
         */
        private const val code1 = "<html><head><meta charset=\"utf-8\"><meta name='viewport' content=\"width=device-width, initial-scale=1.0\"/> <style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_res/font/"
        private const val code2 = "\")}* {font-family: MyFont;font-size: "
        private const val code3 = "px; "
        /**
         * A getter rather than a constant, because a const string cannot hold the interpolated
         * colour; it closes the * rule opened by code2, styles the header and both rules, and
         * opens the title element.
         */
        private val code4: String get() =
            "text-align: right; max-width: 100%;height : auto; direction: rtl; line-height: 32px; } #header {font-size: 22px; font-weight: bold; color: #01bcd5; } #sub { font-size: 12px; direction: ltr; line-height: 20px;}#hrstyletop {border: 0; height: 1px; margin: 0px; padding: 0px; margin-top:10px; line-height: 20px; background: $topLineColor; }#hrstyle {border: 0; height: 1px; margin: 0px; padding: 0px; background: $topLineColor; } td {text-align: center;}</style></head> <h id='header'>"
        /**
         * Read on each use of code4, so the rules in the article header follow the current theme.
         */
        private val topLineColor: String get() = if (Setting.isDayMode()) "#d6d6d6" else "#515151"
        /**
         * code5 to code8 lay out a one-row table holding record id, formatted date and hit count
         * between the two rules; the article body follows code8.
         */
        private const val code5 = "</h><hr id='hrstyletop'> <table style='width:100%;'> <tr>  <td id='sub'>کد : "
        private const val code6 = "</td> <td id='sub'>"
        private const val code7 = "</td> <td id='sub'>بازدید : "
        private const val code8 = "</td> </tr> </table><hr id='hrstyle'> <body>"
        /**
         * Closes the page and defines showImage and showVideo, which forward to an object the page
         * reaches as Android; the hosting WebView has to expose such an object for those calls to
         * reach the app.
         */
        private const val code9 = "</body></html> <script type=\"text/javascript\"> function showImage(position) {Android.showImage(position);} </script> <script type=\"text/javascript\"> function showVideo(url) {Android.showVideo(url);} </script>"

        /**
         * One shared Timer, created on first request and reused until stopTimer.
         */
        private var timer: Timer? = null
        fun getBannerTimer(): Timer {
            return timer ?: run {
                val newTimer = Timer()
                timer = newTimer
                newTimer
            }
        }

        /**
         * A cancelled java.util.Timer refuses new tasks, so clearing the field makes the next
         * getBannerTimer build a fresh one.
         */
        fun stopTimer() {
            timer?.cancel()
            timer = null
        }

        /**
         * Day mode until something writes otherwise.
         */
        fun isDayMode(): Boolean {
            return Paper.book().read(isDayMode, true)
        }

        fun setDayMode(state: Boolean) {
            Paper.book().write(isDayMode, state)
        }

        /**
         * A manual toggle also switches the auto theme off; from the default true, the first
         * toggle stores night.
         */
        fun toggleDayMode() {
            Paper.book().write(isAutoTheme, false)
            Paper.book().write(isDayMode, !Paper.book().read(isDayMode, true))
        }

        fun isAutoTheme(): Boolean {
            return Paper.book().read(isAutoTheme, false)
        }

        /**
         * Hours 6 through 17 count as day by the device clock: 17:59 is day, 18:00 and 05:59 are
         * night.
         */
        fun isNowDay(): Boolean {
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            return hour in 6..17
        }

        fun toggleAutoTheme() {
            Paper.book().write(isAutoTheme, !Paper.book().read(isAutoTheme, false))
        }

        fun setAutoTheme(enabled: Boolean) {
            Paper.book().write(isAutoTheme, enabled)
        }

        /**
         * True until setFirstOpen; neither reset method deletes this key.
         */
        fun isFirstOpen(): Boolean {
            return Paper.book().read(isFirstOpen, true)
        }

        fun setFirstOpen() {
            Paper.book().write(isFirstOpen, false)
        }

        /**
         * This flag and the other config flags below read false until written.
         */
        fun isNewDatabaseAvailable(): Boolean {
            return Paper.book().read(configNewDb, false)
        }

        fun setNewDatabaseAvailable(available: Boolean) {
            Paper.book().write(configNewDb, available)
        }

        fun isNewVersionAvailable(): Boolean {
            return Paper.book().read(configNewVersion, false)
        }

        fun setNewVersionAvailable(available: Boolean) {
            Paper.book().write(configNewVersion, available)
        }

        fun isForceUpdate(): Boolean {
            return Paper.book().read(configIsForceUpdate, false)
        }

        fun setForceUpdate(forceUpdate: Boolean) {
            Paper.book().write(configIsForceUpdate, forceUpdate)
        }

        fun isMaintenance(): Boolean {
            return Paper.book().read(configIsMaintenance, false)
        }

        fun setMaintenance(isMaintenance: Boolean) {
            Paper.book().write(configIsMaintenance, isMaintenance)
        }

        fun setFirstVersion(versionCode: Int) {
            Paper.book().write(version, versionCode)
        }

        /**
         * Returns 3020 when no version has been written.
         */
        fun getFirstVersion(): Int {
            return Paper.book().read(version, 3020)
        }

        fun setComCategories(list: ArrayList<ComCatsMainModel>) {
            Paper.book().write(comCatsData, list)
        }

        /**
         * An empty list when nothing is stored; the same holds for the Ir category and tools
         * lists.
         */
        fun getComCatList(): ArrayList<ComCatsMainModel> {
            return Paper.book().read(comCatsData, arrayListOf())
        }

        fun setIrCategories(list: ArrayList<IrCatsMainModel>) {
            Paper.book().write(irCatsData, list)
        }

        fun getIrCatList(): ArrayList<IrCatsMainModel> {
            return Paper.book().read(irCatsData, arrayListOf())
        }

        fun setToolsList(list: ArrayList<ToolsModel>) {
            Paper.book().write(toolsList, list)
        }

        fun getToolsList(): ArrayList<ToolsModel> {
            return Paper.book().read(toolsList, arrayListOf())
        }

        fun setIrTabsSize(arraySize: Int) {
            Paper.book().write(irTabsSize, arraySize)
        }

        fun setIrTabsIdList(list: ArrayList<String>) {
            Paper.book().write(irTabsIdList, list)
        }

        fun setBottomBannerVisibility(showBottomBanner: Boolean) {
            Paper.book().write(bottomBannerVisibility, showBottomBanner)
        }

        /**
         * The bottom banner shows by default; the central one is hidden by default.
         */
        fun getBottomBannerVisibility(): Boolean {
            return Paper.book().read(bottomBannerVisibility, true)!!
        }

        fun setCentralBannerVisibility(showCentralBanner: Boolean) {
            Paper.book().write(centralBannerVisibility, showCentralBanner)
        }

        fun getCentralBannerVisibility(): Boolean {
            return Paper.book().read(centralBannerVisibility, false)!!
        }

        fun setTopArticlesTotalCount(count: String) {
            Paper.book().write(topArticleTotalCount, count)
        }

        fun setTopArticlesNewsCount(count: String) {
            Paper.book().write(topArticleNewsCount, count)
        }

        /**
         * Counts are stored as strings; "0" when unset.
         */
        fun getTopArticlesNewsCount(): String {
            return Paper.book().read(topArticleNewsCount, "0")!!
        }

        /**
         * Deleting the keys makes reads fall back: size 14, font iransans.ttf, day mode, auto
         * theme off, background #fff.
         */
        fun resetDisplaySetting() {
            val book = Paper.book()
            book.delete(fontSize)
            book.delete(fontName)
            book.delete(isDayMode)
            book.delete(isAutoTheme)
            book.delete(backgroundColor)
        }

        /**
         * Same as resetDisplaySetting plus the notification flag, which then reads true;
         * favourites, the seen list and learned flags stay.
         */
        fun resetAllSetting() {
            val book = Paper.book()
            book.delete(fontSize)
            book.delete(fontName)
            book.delete(isDayMode)
            book.delete(isAutoTheme)
            book.delete(backgroundColor)
            book.delete(getNotification)
        }

        /**
         * Steps by 2 from the default 14: the first call stores 16, while a first decrease stores
         * 12; no bounds are applied here.
         */
        fun increaseFontSize() {
            val size = Paper.book().read(fontSize, 14)
            Paper.book().write(fontSize, size + 2)
        }

        fun decreaseFontSize() {
            val size = Paper.book().read(fontSize, 14)
            Paper.book().write(fontSize, size - 2)
        }

        /**
         * Stored as Int and returned as Float, so getBody writes a size such as "14.0px".
         */
        fun getFontSize(): Float {
            return Paper.book().read(fontSize, 14)!!.toFloat()
        }

        /**
         * Night mode always gives #303030. In day mode a stored colour beginning with "#3", such
         * as #303030, becomes #fff, and any other stored colour is returned as is.
         */
        private fun getBackgroundColor(): String {
            val color = Paper.book().read(backgroundColor, "#fff")
            if (color.startsWith("#3")) return if (isDayMode()) "#fff" else "#303030"
            return if (isDayMode()) Paper.book().read(backgroundColor, "#fff") else "#303030"
        }

        fun setBackgroundColor(colorCode: String) {
            Paper.book().write(backgroundColor, colorCode)
        }

        /**
         * A file name under the font resource folder, placed into code1's url; only the two
         * setters below write it.
         */
        fun getFontName(): String {
            return Paper.book().read(fontName, "iransans.ttf")
        }

        fun setIransans() {
            Paper.book().write(fontName, "iransans.ttf")
        }

        fun setIranyekan() {
            Paper.book().write(fontName, "iranyekan.ttf")
        }

        /**
         * Re-evaluated on every render: black text by day, white by night, with the background
         * from getBackgroundColor.
         */
        private val webViewColorSet: String
            get() = " color: ${if (isDayMode()) "#000" else "#fff"}; background-color: ${getBackgroundColor()}; "

        /**
         * Returns "" for a null model; otherwise it joins the fragments with font name, size,
         * colours, title, record id, date from initDate, hits and body, swapping the purple in the
         * body for the header accent #01bcd5 and 10px padding for 0px, with exact text matches
         * only.
         */
        fun getBody(bodyModel: NewsBodyModel?): String {
            return bodyModel?.let {
                val record_id = it.record_id
                val title = it.title
                val pdate = it.pdate
                val hits = it.hits
                val body = it.body
                // This return leaves getBody itself, not just the let block; pdate and body are
                // then asserted with !!, so a model missing only those throws
                // NullPointerException.
                if (record_id == null || title == null || hits == null) return ""
                "$code1${getFontName()}$code2${getFontSize()}$code3$webViewColorSet$code4$title$code5$record_id$code6${initDate(
                    pdate!!
                )}$code7$hits$code8${body!!
                    .replace("rgb(128, 0, 128)", "rgb(1, 188, 213)")
                    .replace("color: #800080", "color: #01bcd5")
                    .replace("padding: 10px", "padding: 0px")}$code9"
            } ?: ""
        }

        fun getUserName(): String {
            return Paper.book().read(userName, "")!!
        }

        fun setUserName(name: String) {
            Paper.book().write(userName, name)
        }

        /**
         * Enabled by default.
         */
        fun isNotificationEnable(): Boolean {
            return Paper.book().read(getNotification, true)!!
        }

        /**
         * Flips the flag and reads it back; the read without a default returns the value just
         * written, so from the default the first call stores and returns false.
         */
        fun toggleEnableNotification(): Boolean {
            Paper.book().write(getNotification, !Paper.book().read(getNotification, true)!!)
            return Paper.book().read(getNotification)!!
        }

        /**
         * A number that grows with every save and never repeats, kept in the default book: the
         * value of each part of a saved item, so that the lists come back in the order of saving.
         */
        @Synchronized
        private fun nextSaveStamp(): Long {
            // The first stamp is 1, as the counter reads 0 when unset; @Synchronized locks the
            // companion, so concurrent saves never receive the same stamp.
            val stamp = Paper.book().read(saveStamp, 0L)!! + 1
            Paper.book().write(saveStamp, stamp)
            return stamp
        }

        /** The book's keys ordered by their save stamps, oldest first. */
        private fun keysInSaveOrder(name: String): ArrayList<String> {
            val book = Paper.book(name)
            // A value that is not a Long counts as 0 and sorts before every stamped key; every
            // value in the book is read, so the cost grows with its size.
            val stamps = book.allKeys.associateWith { book.read<Any>(it) as? Long ?: 0L }
            // sortedBy is stable, so keys with equal stamps keep the order allKeys gave them.
            return ArrayList(stamps.keys.sortedBy { stamps[it] })
        }

        /**
         * Id, title and date are each stored as a key in three separate books, with one save
         * stamp as their value, so the lists come back paired by index in the order of saving.
         */
        fun putInFavs(item: NewsItemModel) {
            // Slashes are stripped from the title before it becomes a key, and removeFromFavs
            // strips them the same way; item.title!! throws on a null title. Index pairing across
            // the three lists holds only while each id, title and date is distinct in its book,
            // since an equal key is overwritten and appears once.
            val stamp = nextSaveStamp()
            Paper.book(favIds).write(item.record_id, stamp)
            Paper.book(favTitles).write(item.title!!.replace("/", ""), stamp)
            Paper.book(favDates).write(item.pdate, stamp)
        }

        fun putInFavs(id: String, title: String, date: String) {
            val stamp = nextSaveStamp()
            Paper.book(favIds).write(id, stamp)
            Paper.book(favTitles).write(title.replace("/", ""), stamp)
            Paper.book(favDates).write(date, stamp)
        }

        /**
         * Index i here matches index i of the title and date lists under the pairing rule in
         * putInFavs.
         */
        fun getFavIdList(): ArrayList<String> {
            return keysInSaveOrder(favIds)
        }

        fun getFavTitleList(): ArrayList<String> {
            return keysInSaveOrder(favTitles)
        }

        fun getFavDateList(): ArrayList<String> {
            return keysInSaveOrder(favDates)
        }

        /**
         * Checks the id book only.
         */
        fun containsInFavs(id: String): Boolean {
            return Paper.book(favIds).contains(id)
        }

        /**
         * Keys are matched exactly, so the title and date must be the ones given when saving for
         * those entries to go.
         */
        fun removeFromFavs(item: NewsItemModel) {
            Paper.book(favIds).delete(item.record_id)
            Paper.book(favTitles).delete(item.title!!.replace("/", ""))
            Paper.book(favDates).delete(item.pdate)
        }

        fun removeFromFavs(id: String, title: String, date: String) {
            Paper.book(favIds).delete(id)
            Paper.book(favTitles).delete(title.replace("/", ""))
            Paper.book(favDates).delete(date)
        }

        /**
         * Destroys the three books; the save stamp counter in the default book keeps counting.
         */
        fun clearFavs() {
            Paper.book(favIds).destroy()
            Paper.book(favTitles).destroy()
            Paper.book(favDates).destroy()
        }

        /**
         * The id is stored as a decimal string, and the category key is joined with the id, so
         * category "A" with id 7 is stored as "A7" and the category list carries the id as a
         * suffix.
         */
        fun putInClinicFavs(id: Int, title: String, cat: String, isSpecial: String) {
            val stamp = nextSaveStamp()
            Paper.book(cFavIds).write(id.toString(), stamp)
            Paper.book(cFavTitles).write(title, stamp)
            Paper.book(cFavCats).write(cat + id, stamp)
            Paper.book(cFavIsSpecial).write(isSpecial, stamp)
        }

        fun getClinicFavIdList(): ArrayList<String> {
            return keysInSaveOrder(cFavIds)
        }

        fun getClinicFavTitleList(): ArrayList<String> {
            return keysInSaveOrder(cFavTitles)
        }

        fun getClinicFavCatNameList(): ArrayList<String> {
            return keysInSaveOrder(cFavCats)
        }

        fun getClinicFavIsSpecialList(): ArrayList<String> {
            return keysInSaveOrder(cFavIsSpecial)
        }

        fun containsInClinicFavs(id: Int): Boolean {
            return Paper.book(cFavIds).contains(id.toString())
        }

        /**
         * Each argument must equal the one used in putInClinicFavs, the category again joined with
         * the id.
         */
        fun removeFromClinicFavs(id: Int, title: String, cat: String, isSpecial: String) {
            Paper.book(cFavIds).delete(id.toString())
            Paper.book(cFavTitles).delete(title)
            Paper.book(cFavCats).delete(cat + id)
            Paper.book(cFavIsSpecial).delete(isSpecial)
        }

        /**
         * Marking an id again overwrites its stamp with a newer one, moving it to the end of
         * getSeenList.
         */
        fun putToSeenList(id: String) {
            Paper.book(seenList).write(id, nextSaveStamp())
        }

        fun isSeen(id: String): Boolean {
            return Paper.book(seenList).contains(id)
        }

        fun getSeenList(): ArrayList<String> {
            return keysInSaveOrder(seenList)
        }

        fun removeFromSeenList(id: String) {
            Paper.book(seenList).delete(id)
        }

        /**
         * Only the day of year is stored. With oldDay 100 this returns false for days 100 to 115
         * and true otherwise; the default -15 gives the range -15..0, which no day of year falls
         * in, so it is true until setLastConfigDay runs.
         */
        fun isTimeToConfig(): Boolean {
            val newDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
            val oldDay = Paper.book().read(lastConfigDay, -15)!!

            return !(newDay in oldDay..(oldDay + 15))
        }

        fun setLastConfigDay() {
            Paper.book().write(lastConfigDay, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
        }

        /**
         * The rated and notification-off flags are only ever set to true in this class.
         */
        fun isRated(): Boolean {
            return Paper.book().read(isRated, false)!!
        }

        fun setRated() {
            Paper.book().write(isRated, true)
        }

        fun isNotifOffShowed(): Boolean {
            return Paper.book().read(notifOffShows, false)!!

        }

        fun setNotifOffShowed() {
            Paper.book().write(notifOffShows, true)
        }

        // Turns "yyyyMMddHHmmss" into "yy/MM/dd - HH:mm"
        private fun initDate(date: String): String {
            // Traced with letters, "YYYYMMDDhhmmss" becomes "YYMMDDhhmmss", then "YY/MM/DDhhmmss",
            // then "YY/MM/DD - hhmmss", then "YY/MM/DD - hh:mmss", and deleting the seconds leaves
            // "YY/MM/DD - hh:mm"; shorter input makes an insert run past the end and throw.
            return StringBuilder(date).delete(0, 2).insert(2, '/').insert(5, '/').insert(8, " - ").insert(13, ':').delete(16, 18).toString()
        }

        /**
         * Reads false once deleteRecreate removes the key.
         */
        fun isRecreated(): Boolean {
            return Paper.book().read(isRecreate, false)!!
        }

        fun deleteRecreate() {
            Paper.book().delete(isRecreate)
        }

        fun setRecreated() {
            Paper.book().write(isRecreate, true)
        }

        /**
         * Learned flags are written only as true, and neither reset method deletes them.
         */
        fun isSettingLearned(): Boolean {
            return Paper.book().read(settingLearned, false)!!
        }

        fun setNearLearned() {
            Paper.book().write(nearLearned, true)
        }

        fun isNearLearned(): Boolean {
            return Paper.book().read(nearLearned, false)!!
        }

        fun setFilterLearned() {
            Paper.book().write(clinicFilterLearned, true)
        }

        fun isFilterLearned(): Boolean {
            return Paper.book().read(clinicFilterLearned, false)!!
        }

        fun setSettingLearned() {
            Paper.book().write(settingLearned, true)
        }

        fun isMagazineSettingLearned(): Boolean {
            return Paper.book().read(magazineSettingLearned, false)!!
        }

        fun setMagazineSettingLearned() {
            Paper.book().write(magazineSettingLearned, true)
        }

        /**
         * when(true) takes the first flag that holds, so each call advances at most one step:
         * settingLearned, then clinic, then advice or weeks by isAdviceActive, then tools, after
         * which calls do nothing; with settingLearned unset nothing changes.
         */
        fun setMainPageTutorialLearned() {
            when (true) {
                Paper.book().read(toolsLearned, false)!! -> return

                Paper.book().read(weeksLearned, false)!! ||
                        Paper.book().read(adviceLearned, false)!! -> Paper.book().write(toolsLearned, true)

                Paper.book().read(clinicLearned, false)!! -> {
                    if (Setting.isAdviceActive()) Paper.book().write(adviceLearned, true)
                    else Paper.book().write(weeksLearned, true)
                }

                Setting.isSettingLearned() -> Paper.book().write(clinicLearned, true)
                else -> {}
            }
        }

        /**
         * Text for the step the chain is on: with only settingLearned set this gives
         * tutorial_clinic, after clinic it is advice or weeks, after either of those it is tools,
         * and it is empty at both ends.
         */
        fun getMainPageTutorialStringId(): Int {
            return when (true) {
                Paper.book().read(toolsLearned, false)!! -> R.string.tutorial_empty

                Paper.book().read(weeksLearned, false)!! ||
                        Paper.book().read(adviceLearned, false)!! -> R.string.tutorial_tools

                Paper.book().read(clinicLearned, false)!! -> if (Setting.isAdviceActive()) R.string.tutorial_advice else R.string.tutorial_weeks

                Setting.isSettingLearned() -> R.string.tutorial_clinic

                else -> R.string.tutorial_empty
            }
        }

        /**
         * View for the same step: settingBtn, then adviceBtn whichever of advice or weeks is
         * active, then tjBtn, and null before the chain starts or after tools.
         */
        fun getMainPageTutorialViewId(): Int? {
            return when (true) {
                Paper.book().read(toolsLearned, false)!! -> null

                Paper.book().read(weeksLearned, false)!! ||
                        Paper.book().read(adviceLearned, false)!! -> R.id.tjBtn

                Paper.book().read(clinicLearned, false)!! -> R.id.adviceBtn

                Setting.isSettingLearned() -> R.id.settingBtn

                else -> null
            }
        }

        /**
         * The web form of the store page, for when the market intent has no handler.
         */
        fun getMarketUrl(packageName: String): String {
            return "https://play.google.com/store/apps/details?id=$packageName"
        }

        /**
         * An ACTION_VIEW intent on a market-scheme URI; starting it throws
         * ActivityNotFoundException on a device where no app handles that scheme.
         */
        fun getMarketIntent(packageName: String): Intent {
            val uriUrl = Uri.parse("market://details?id=$packageName")
            return Intent(Intent.ACTION_VIEW, uriUrl)
        }

        /**
         * Same action and data as getMarketIntent, set through the builder calls on an empty
         * Intent.
         */
        fun getMarketRatingIntent(packageName: String): Intent {
            val goToMarket = Intent()
            return goToMarket.setAction(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=$packageName"))
        }
    }
}
