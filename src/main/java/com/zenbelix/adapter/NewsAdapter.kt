/*
 * Shows a magazine news list in a RecyclerView. Position 0 holds a sub-category grid, position 1 a
 * sort label, and the last position a loading row. The rows between are news items, with a central
 * banner row inserted after blocks of items. getItemCount, getItemViewType and onBindViewHolder
 * share one position-to-index mapping into `list`. Binding the loading row asks the presenter for
 * the next page, and the `isEnded` and `getNewListFail` flags decide whether it fetches, stops, or
 * offers a retry. Video rows implement ToroPlayer so that a Toro Container can drive their
 * playback.
 */
package com.zenbelix.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.snackbar.Snackbar
import com.zenbelix.R
import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import com.zenbelix.data.model.CentralBannerModel
import com.zenbelix.data.model.IrCatsChildModel
import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.mvp.magazine_list.MagazineListActivity
import com.zenbelix.mvp.magazine_list.MagazineListPresenter
import com.zenbelix.tools.AppController
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting
import im.ene.toro.ToroPlayer
import im.ene.toro.ToroUtil
import im.ene.toro.exoplayer.ExoPlayerViewHelper
import im.ene.toro.media.PlaybackInfo
import im.ene.toro.widget.Container
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * `isEnded` and `getNewListFail` are mutable flags that are read each time the loading row is
 * bound. `fontSize` is applied to every news title on bind. `mContext` is cast to
 * MagazineListActivity for the sub-category grid and the snackbar, so it must be that activity.
 */
class NewsAdapter(private val mContext: Context,
                  val list: ArrayList<NewsItemModel>,
                  private val presenter: MagazineListPresenter,
                  private val serviceId: String,
                  private val catId: String?,
                  private val sortType: Setting.SortType,
                  var isEnded: Boolean,
                  var getNewListFail: Boolean = false,
                  var fontSize: Float,
                  var url: String,
                  private val subCatList: ArrayList<IrCatsChildModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built on the first favourite add by showSnackBar and reused after that.
     */
    private var favSnackbar: Snackbar? = null

    /**
     * The `type` ints are the view type values that getItemViewType returns and onCreateViewHolder
     * and onBindViewHolder compare against.
     */
    enum class Types(val type: Int) {
        SUB_CATS(0),
        SLIDER(1),
        DEFAULT(2),
        MP4(3),
        BANNER(4),
        LOADING(5)
    }

    /**
     * Views shared by DEFAULT and MP4 rows, so the title, date, favourite, share and click code in
     * onBindViewHolder handles both through one cast.
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_item_news_title)
        val tvDate: TextView = itemView.findViewById(R.id.tv_item_news_date)
        val iivFav: ImageView = itemView.findViewById(R.id.iv_item_news_fav)
        val iivShare: ImageView = itemView.findViewById(R.id.iv_item_news_share)
        val base: ConstraintLayout = itemView.findViewById(R.id.cl_item_news)
    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val animLoading: MaterialProgressBar = itemView.findViewById(R.id.anim_loading)
        val iivRefresh: ImageView = itemView.findViewById(R.id.iv_refresh)
        val tvNoItem: TextView = itemView.findViewById(R.id.tv_loading_noItem)
    }

    inner class SubCatsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvSubCats: RecyclerView = itemView.findViewById(R.id.rv_itemMagazine_subCats)
    }

    inner class SliderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSort: TextView = itemView.findViewById(R.id.tv_main_sort)
    }

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivBanner: AppCompatImageView = itemView.findViewById(R.id.iv_banner_central)

        val context: Context
            get() = itemView.context
    }

    inner class DefaultViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val iv: ImageView = itemView.findViewById(R.id.iv_item_news)
    }

    inner class VideoViewHolder(itemView: View) : BaseViewHolder(itemView), ToroPlayer {

        val iv: ImageView = itemView.findViewById(R.id.iv_item_news)
        private val playerView: PlayerView = itemView.findViewById(R.id.pv_item_news)
        val iivPlay: ImageView = itemView.findViewById(R.id.iiv_item_news_play)

        /**
         * A null url passed to bind leaves this unchanged, so a recycled holder keeps the previous
         * media.
         */
        private var mediaUri: Uri? = null // Media Uri which this View will play
        // Playback helper, created lazily in initialize()
        private var helper: ExoPlayerViewHelper? = null

        internal fun bind(url: String?) {
            if (url != null) {
                mediaUri = Uri.parse(url)
            }
        }

        override fun getPlayerView(): PlayerView? {
            return playerView
        }

        override fun getCurrentPlaybackInfo(): PlaybackInfo {
            // Before initialize, or after release, a fresh PlaybackInfo is returned instead of a
            // saved position.
            return helper?.latestPlaybackInfo ?: PlaybackInfo()
        }

        override fun isPlaying(): Boolean {
            // False whenever no helper exists, that is, before initialize or after release.
            return helper != null && helper!!.isPlaying
        }

        override fun wantsToPlay(): Boolean {
            // The Container lets this row play only when at least 85% of it is visible inside its
            // parent.
            return ToroUtil.visibleAreaOffset(this, itemView.parent) >= 0.85
        }

        override fun getPlayerOrder(): Int {
            // Players are ordered by their adapter position in the list.
            return adapterPosition
        }

        /**
         * Does nothing until `bind` has set a media url. A helper dropped by `release` is built
         * again here.
         */
        override fun initialize(container: Container, playbackInfo: PlaybackInfo) {
            val uri = mediaUri ?: return
            if (helper == null) {
                helper = ExoPlayerViewHelper(this, uri)
            }
            helper!!.initialize(container, playbackInfo)
        }

        override fun release() {
            if (helper != null) {
                helper!!.release()
                helper = null
            }
        }

        override fun play() {
            if (helper != null) {
                helper!!.play()
            }
        }

        override fun pause() {
            if (helper != null) {
                helper!!.pause()
            }
        }
    }

    private lateinit var sortPopupLayout: View
    private var sortPopup: PopupWindow? = null

    /**
     * Any view type not matched explicitly, including LOADING, gets a LoadingViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == Types.SUB_CATS.type) {
            holder = SubCatsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_magazine_sub_cats, parent, false))
        } else if (viewType == Types.SLIDER.type) {
            holder = SliderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_magazine_sort, parent, false))
        } else {
            if (viewType == Types.BANNER.type)
                holder = BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.banner_central, parent, false))
            else if (viewType == Types.DEFAULT.type)
                holder = DefaultViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_magazine_news, parent, false))
            else if (viewType == Types.MP4.type)
                holder = VideoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_magazine_video, parent, false))
            else
                holder = LoadingViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_magazine_loading, parent, false))
        }
        return holder
    }

    /**
     * Read once when the adapter is created, so a later change to the setting does not affect this
     * adapter.
     */
    private val hasBanner = Setting.getCentralBannerVisibility()
    /**
     * The checks run in a fixed order: the fixed rows first, then the last row, then banners. With
     * an empty list the count is 3, so position 2 is the loading row and never a banner. With 20
     * items the count is 24, items sit at 2..21, position 22 is a banner and 23 is loading.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0)
            return Types.SUB_CATS.type
        else if (position == 1)
            return Types.SLIDER.type
        else if (position == itemCount - 1)
            return Types.LOADING.type
        else if (position != 2 && (position - 2) % 20 == 0) // a banner row follows every 20 news items
            return Types.BANNER.type
        else {
            val pos = position - 2
            // This subtracts the banners that come before the row. For example, position 23 gives
            // pos 21 and index 20, and position 43 gives pos 41 and index 39.
            val index = pos - pos / 20
            return when (sortType) {
                Setting.SortType.MOST_NEWS -> {
                    // Video rows exist only under MOST_NEWS: a non-empty title2 containing ".mp4"
                    // picks MP4. Every other sort always yields DEFAULT.
                    if (list[index].title2.isNullOrEmpty()) {
                        Types.DEFAULT.type
                    } else {
                        if (list[index].title2!!.contains(".mp4"))
                            Types.MP4.type
                        else
                            Types.DEFAULT.type
                    }
                }
                else -> {
                    Types.DEFAULT.type
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Three fixed rows plus one row per item plus one banner per full 20 items. For example,
        // 45 items give 3 + 45 + 2 = 50.
        return 3 + (list.size + list.size / 20)
    }

    /**
     * Dispatches on the holder's view type, which getItemViewType set for this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == Types.SUB_CATS.type) {
            // The grid is filled only for the top level (catId null or "0"). Otherwise the row
            // keeps its inflated layout empty.
            if (catId == null || catId == "0") {
                val hh = holder as SubCatsViewHolder
                hh.rvSubCats.layoutManager = GridLayoutManager(hh.rvSubCats.context, 2)
                hh.rvSubCats.adapter = SubCatsAdapter(subCatList, (mContext as MagazineListActivity))
                hh.rvSubCats.isNestedScrollingEnabled = false
            }
        } else if (holder.itemViewType == Types.SLIDER.type) {
            // Nothing in this class sets isSliderLoaded to true, so the label text and click
            // listener are set on every bind of this row.
            if (!isSliderLoaded) {
                val hh = holder as SliderViewHolder
                when (sortType) {
                    Setting.SortType.MOST_NEWS -> hh.tvSort.text = "جدیدترین مطالب"
                    Setting.SortType.MOST_VIEWS -> hh.tvSort.text = "پربازدید ترین مطالب"
                    Setting.SortType.MOST_COMMENTS -> hh.tvSort.text = "پربحث ترین مطالب"
                    else -> {
                    }
                }

                hh.tvSort.setOnClickListener {
                    // The popup and its option listeners are built on the first tap and then
                    // reused for later taps.
                    if (sortPopup == null) {
                        val inflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        sortPopupLayout = inflater.inflate(R.layout.popup_window, null)
                        // create the popup window
                        val width = hh.tvSort.width
                        // Width is fixed from the label's measured width on that first tap.
                        val height = ViewGroup.LayoutParams.WRAP_CONTENT
                        val focusable = true // lets taps outside the popup also dismiss it
                        sortPopup = PopupWindow(sortPopupLayout, width, height, focusable)
                        sortPopup!!.isOutsideTouchable = true
                        sortPopup!!.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(mContext, R.color.transparent)))

                        sortPopupLayout.findViewById<TextView>(R.id.tv_sort_news)
                                .setOnClickListener {
                                    // Each option reloads the first page with the chosen sort and
                                    // copies the option's text onto the label. This adapter's own
                                    // sortType is a constructor value and is not changed here.
                                    presenter.getNewsListPTM(Setting.lazyLoad_firstPage, Setting.SortType.MOST_NEWS, catId)
                                    hh.tvSort.text = sortPopupLayout.findViewById<TextView>(R.id.tv_sort_news).text
                                    sortPopup!!.dismiss()
                                }
                        sortPopupLayout.findViewById<TextView>(R.id.tv_sort_views)
                                .setOnClickListener {
                                    presenter.getNewsListPTM(Setting.lazyLoad_firstPage, Setting.SortType.MOST_VIEWS, catId)
                                    hh.tvSort.text = sortPopupLayout.findViewById<TextView>(R.id.tv_sort_views).text
                                    sortPopup!!.dismiss()
                                }
                        sortPopupLayout.findViewById<TextView>(R.id.tv_sort_comments)
                                .setOnClickListener {
                                    presenter.getNewsListPTM(Setting.lazyLoad_firstPage, Setting.SortType.MOST_COMMENTS, catId)
                                    hh.tvSort.text = sortPopupLayout.findViewById<TextView>(R.id.tv_sort_comments).text
                                    sortPopup!!.dismiss()
                                }
                    }
                    // show the popup over the sort label
                    sortPopup!!.showAsDropDown(hh.tvSort, 0, -hh.tvSort.height)
                }
            }
        } else if (holder.itemViewType == Types.LOADING.type) {
            val hh = holder as LoadingViewHolder
            if (!getNewListFail) {
                if (!isEnded) {
                    // Every bind of this row while more pages remain sends another next-page
                    // request, so scrolling the loading row into view drives paging.
                    presenter.getNewsListPTM(Setting.lazyLoad_nextPage, sortType, catId)
                } else {
                    // When paging has ended the spinner fades out, and the "no item" text appears
                    // only if nothing was ever loaded.
                    setGone(hh.animLoading)
                    if (list.isEmpty())
                        setVisible(hh.tvNoItem)
                }
            } else {
                // After a failed fetch the spinner gives way to a refresh icon, which the user
                // taps to retry.
                setGone(hh.animLoading)
                setVisible(hh.iivRefresh)
                hh.iivRefresh.setOnClickListener {
                    // Clearing the flag first means a later bind of this row fetches again instead
                    // of showing the refresh icon.
                    getNewListFail = false
                    setGone(hh.iivRefresh)
                    setVisible(hh.animLoading)
                    presenter.getNewsListPTM(Setting.lazyLoad_retry, sortType, catId)
                }
            }
        } else if (holder.itemViewType == Types.BANNER.type) {
            // Each bind of a banner row issues its own network request through getCentralBanner.
            getCentralBanner(holder as BannerViewHolder)
        } else {// else default
            val pos = position - 2
            val index = pos - pos / 20

            val hh = holder as BaseViewHolder

            hh.tvTitle.setTextSize(fontSize)
            hh.tvTitle.text = list[index].title
            hh.tvDate.text = initDate(list[index].pdate)

            // Each listed item must carry a record_id, because the non-null assertion throws
            // otherwise.
            val recordId = list[index].record_id!!

            // The heart icon reflects favourite state at bind time, and the click handler below
            // re-checks that state when tapped.
            if (Setting.containsInFavs(recordId)) {
                GlideApp.with(mContext).load(R.drawable.ic_heart).into(hh.iivFav)
            } else {
                GlideApp.with(mContext).load(R.drawable.ic_heart_border).into(hh.iivFav)
            }

            // Seen items are greyed. Unseen items take their colours from theme attributes, so the
            // rows follow the active theme.
            if (Setting.isSeen(recordId)) {
                hh.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.gray))
                hh.tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.gray))
            } else {
                val textColor = TypedValue()
                // resourceId is then used as a color resource, so the attribute must reference a
                // color resource, not an inline value.
                mContext.theme.resolveAttribute(R.attr.attr_textColor, textColor, true)
                val backColor = TypedValue()
                mContext.theme.resolveAttribute(R.attr.attr_backVeryHighlightReverse, backColor, true)
                hh.tvTitle.setTextColor(ContextCompat.getColor(mContext, textColor.resourceId))
                hh.tvDate.setTextColor(ContextCompat.getColor(mContext, backColor.resourceId))
            }

            //region click actions
            hh.iivShare.setOnClickListener {
                // Shares the title and an item link as plain text through the system chooser.
                AppController.sendToFirebaseAnalytics("magazine_list_share")

                val share = "خبرخوان" + " : \n" + list[index].title + "\n\n" + "https://www.newsapp.example/fa/news/" + list[index].record_id

                mContext.startActivity(Intent.createChooser(
                        Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, share),
                        "اشتراک مطلب"))
            }
            hh.iivFav.setOnClickListener {
                AppController.sendToFirebaseAnalytics("magazine_list_fav")

                // Favourite state is read at click time, so repeated taps toggle between add and
                // remove. Only adding shows the snackbar.
                if (Setting.containsInFavs(list[index].record_id!!)) {
                    GlideApp.with(mContext).load(R.drawable.ic_heart_border).into(hh.iivFav)
                    Setting.removeFromFavs(list[index])
                } else {
                    GlideApp.with(mContext).load(R.drawable.ic_heart).into(hh.iivFav)

                    Setting.putInFavs(list[index])
                    showSnackBar()
                }
            }

            hh.base.setOnClickListener {
                // The detail screen receives the item id under the "ID" extra.
                mContext.startActivity(Intent(mContext, MagazineDetailActivity::class.java)
                        .putExtra("ID", list[index].record_id))
            }
            //endregion

            if (hh.itemViewType == Types.DEFAULT.type) {
                val defaultHolder = holder as DefaultViewHolder
                // Thumbnails are decoded at 200x200 with 8px rounded corners, and the same
                // placeholder is shown while loading and on error.
                GlideApp.with(mContext).load(list[index].nvimg)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.place_holder_zenbelix)
                        .error(R.drawable.place_holder_zenbelix)
                        .override(200, 200).transform(RoundedCorners(8))
                        .into(defaultHolder.iv)
            } else if (hh.itemViewType == Types.MP4.type) {// mp4
                val videoHolder = holder as VideoViewHolder
                // MP4 is chosen only when title2 is non-empty, so the assertion holds for these
                // rows.
                val title2 = list[index].title2!!

                // title2 is read as a quoted pair: quotes are stripped and the rest is split on
                // commas. For example, "img.jpg","clip.mp4" gives [img.jpg, clip.mp4].
                var parts: List<String> = arrayListOf()

                if (title2.contains("\"")) {
                    parts = title2
                            .replace("\"", "")
                            .split(",")
                }
                // Without quotes, or with fewer than two parts, nothing is bound, so the row shows
                // no thumbnail, play icon or video.
                if (parts.size > 1) {//1.image, 2.url
                    videoHolder.bind(parts[1])

                    GlideApp.with(videoHolder.iv.context)
                            .load(parts[0])
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop()
                            .into(videoHolder.iv)

                    setVisible(videoHolder.iv)
                    setVisible(videoHolder.iivPlay)

                    // Tapping play hides the thumbnail and play icon and then calls play(), which
                    // does nothing until the Container has initialized this holder.
                    videoHolder.iivPlay.setOnClickListener {
                        AppController.sendToFirebaseAnalytics("NEWS_VIDEO_PLAYED_FROM_LIST")

                        setGone(videoHolder.iv)
                        setGone(videoHolder.iivPlay)
                        videoHolder.play()
                    }
                }
            }

        }
    }

    /**
     * The offsets are fixed positions in the growing builder: after "/", "/" and " - " are
     * inserted, ':' goes after the hour and delete(18, 20) drops the seconds. They only line up
     * for the 14-character form.
     */
    private fun initDate(date: String?): String {
        return if (date == null) {
            ""
        } else {
            // yyyyMMddHHmmss -> yyyy/MM/dd - HH:mm
            StringBuilder(date).insert(4, '/').insert(7, '/').insert(10, " - ").insert(15, ':').delete(18, 20).toString()
        }
    }

    //region view actions
    private fun setGone(view: View) {
        // Fades to transparent first, and only sets GONE when the animation ends, so the view
        // keeps its layout space during the fade.
        view.animate()
                .alpha(0f)
                .setDuration(Setting.animationDuration)
                .withEndAction {
                    view.visibility = View.GONE
                }
    }

    /**
     * Animates alpha to 1 and sets VISIBLE when the animation ends.
     */
    private fun setVisible(view: View) {
        view.animate()
                .alpha(1f)
                .setDuration(Setting.animationDuration)
                .withEndAction {
                    view.visibility = View.VISIBLE
                }
    }

    /**
     * The default snackbar text is hidden and replaced by an inflated layout whose button opens
     * the favourites screen. That setup runs once, and later calls only show the cached snackbar
     * again.
     */
    private fun showSnackBar() {
        if (favSnackbar != null)
            favSnackbar!!.show()
        else {
            // Anchored to the activity's cl_main view, which therefore must exist in
            // MagazineListActivity.
            favSnackbar = Snackbar.make((mContext as MagazineListActivity).findViewById(R.id.cl_main), "", Snackbar.LENGTH_LONG)
            val snackbarLayout = favSnackbar!!.view as Snackbar.SnackbarLayout
            val snackbarText = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
            snackbarText.visibility = View.INVISIBLE
            val snackView = LayoutInflater.from(mContext).inflate(R.layout.snackbar, null)
            snackView.findViewById<TextView>(R.id.button).setOnClickListener {
                mContext.startActivity(Intent(mContext, FavsActivity::class.java))
            }
            snackbarLayout.setPadding(0, 0, 0, 0)
            snackbarLayout.addView(snackView, 0)
            favSnackbar!!.show()
        }
    }
    //endregion

    private var centralBannerModel: CentralBannerModel? = null
    /**
     * Checked before setting up the sort row, and false unless set elsewhere.
     */
    private var isSliderLoaded = false
    /**
     * Shows or hides the banner by the hasBanner setting read at construction. When shown, it
     * fetches the banner, loads its image, and attaches a click handler that opens the banner's
     * target.
     */
    private fun getCentralBanner(holder: BannerViewHolder) {

        holder.ivBanner.visibility = if (hasBanner) View.VISIBLE else View.GONE
        if (!hasBanner)
            return

        // A new service is created and a new request sent on each call, so rebinding a banner row
        // repeats the fetch.
        val apiService = ApiClient.getClient()!!.create(ApiService::class.java)
        apiService.getCentralBanner().enqueue(object : Callback<CentralBannerModel> {
            override fun onResponse(call: Call<CentralBannerModel>, response: Response<CentralBannerModel>) {

                // skip if the activity is closing
                if (holder.context is MagazineListActivity)
                    if ((holder.context as MagazineListActivity).isFinishing) return

                // Stored in one adapter-wide field, so with several banner rows the last response
                // wins. The click handler reads this field when tapped, not when bound.
                centralBannerModel = response.body()
                // An empty or missing image leaves the banner visible but without a new image or
                // click handler.
                if (centralBannerModel?.image.isNullOrEmpty()) return

                try {
                    // Glide rejects a destroyed activity with IllegalArgumentException, and that
                    // case is ignored here.
                    GlideApp.with(holder.context).load(centralBannerModel!!.image).into(holder.ivBanner)
                } catch (e: IllegalArgumentException) {
                }
                AppController.sendToFirebaseAnalytics("banner_central_view")

                holder.ivBanner.setOnClickListener {
                    AppController.sendToFirebaseAnalytics("banner_central_click")

                    var startIntent: Intent? = null
                    // Types 1 and 2 build links on fixed partner hosts from `website`, and type 3
                    // uses `website` as a full URI. Any other type leaves the intent null.
                    when (centralBannerModel?.type) {
                        1 -> startIntent =
                                Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://partner-one.example/fa/news/" + centralBannerModel!!.website + "/"))
                        2 -> startIntent =
                                Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://partner-two.example/" + centralBannerModel!!.website + "/"))
                        3 -> startIntent =
                                Intent(Intent.ACTION_VIEW,
                                        Uri.parse(centralBannerModel!!.website))
                    }
                    // Any exception from starting the activity, such as no app to handle the link,
                    // is swallowed, so the tap does nothing.
                    try {
                        holder.context.startActivity(startIntent)
                    } catch (e: Exception) {
                    }
                }
            }

            // On failure nothing changes: the banner view keeps its visibility and whatever image
            // it already showed.
            override fun onFailure(call: Call<CentralBannerModel>, t: Throwable) {

            }
        })
    }
}
