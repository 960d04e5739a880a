/*
 * Feeds a RecyclerView of search results: each NewsItemModel becomes a row with a title, a
 * formatted date, a favourite heart, a share action and an open action, and one extra footer row
 * follows the list. Binding that footer asks SearchPresenter for the next page, unless isEnded
 * says there are no more pages or getNewListFail says the last request failed, in which case a
 * refresh icon offers a retry. Favourite and seen state are read from Setting when a row is bound,
 * and adding a favourite shows a reusable snackbar that links to the favourites screen.
 */
package com.zenbelix.adapter

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.zenbelix.R
import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.mvp.search.SearchActivity
import com.zenbelix.mvp.search.SearchPresenter
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class SearchListAdapter(private val mContext: Context
                        , val list: ArrayList<NewsItemModel>
                        , private val presenter: SearchPresenter
                        , private val keyword: String
                        , private val serviceId: String
                        , var isEnded: Boolean
                        , var getNewListFail: Boolean = false)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built the first time a favourite is added, then reused for later ones.
     */
    private var favSnackbar: Snackbar? = null

    /**
     * View type codes; getItemViewType returns LOADING only for the footer position.
     */
    enum class Types(val type: Int){
        DEFAULT(1)
        ,LOADING(2)
    }

    /**
     * Any view type other than DEFAULT or LOADING also gets a loading footer.
     */
    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int) =
        if (viewType == Types.DEFAULT.type){

            BaseViewHolder(LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_search_list, parent, false))

        }else if (viewType == Types.LOADING.type){
            LoadingViewHolder(LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_magazine_loading, parent, false))

        }else{
            LoadingViewHolder(LayoutInflater
                .from(mContext)
                .inflate(R.layout.item_magazine_loading, parent, false))
        }

    /**
     * The footer sits at index list.size, e.g. 10 items give rows 0 to 9 and the footer at 10.
     */
    override fun getItemViewType(position: Int) =
        if (position == list.size) Types.LOADING.type else Types.DEFAULT.type



    /**
     * One slot past the list for the footer; an empty list still shows it, so binding it can start
     * the first load.
     */
    override fun getItemCount() = list.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == Types.LOADING.type){
             holder as LoadingViewHolder
             // Each bind of the footer while the last request neither failed nor ended requests
             // the next page, so scrolling it into view drives paging; the presenter call repeats
             // if the footer is rebound before the list grows.
             if (!getNewListFail){
                 if (!isEnded){
                     presenter.getNewsListPTM(Setting.lazyLoad_nextPage,keyword,serviceId)
                 }else{
                     holder.animLoading.setGone()
                 }
             }else{
                 // After a failure the spinner fades out and a refresh icon fades in; the click
                 // clears the failure flag first so a later footer bind can page again, then asks
                 // the presenter in retry mode.
                 holder.animLoading.setGone()
                 holder.iivRefresh.setVisible()
                 holder.iivRefresh.setOnClickListener {
                     getNewListFail = false
                     holder.iivRefresh.setGone()
                     holder.animLoading.setVisible()
                     presenter.getNewsListPTM(Setting.lazyLoad_retry,keyword,serviceId)
                 }
             }
        }else {
            (holder as BaseViewHolder).run {
                tvTitle.text = list[position].title
                tvDate.text = initDate(list[position].pdate)
                // record_id must be non-null here and in the click handlers, because !! throws
                // otherwise.
                if (Setting.containsInFavs(list[position].record_id!!))
                    GlideApp.with(mContext).load(R.drawable.ic_heart).into(iivFav)
                else
                    GlideApp.with(mContext).load(R.drawable.ic_heart_border).into(iivFav)

                // Seen items are greyed; unseen ones get theme colours, so a recycled row loses an
                // earlier grey.
                if (Setting.isSeen(list[position].record_id!!)){
                    tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.gray))
                    tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.gray))
                }else{
                    val tvColor = TypedValue()
                    // These attributes must resolve to colour resources, because only resourceId
                    // is passed to getColor.
                    mContext.theme.resolveAttribute(R.attr.attr_textColor, tvColor, true)
                    val tvDateColor = TypedValue()
                    mContext.theme.resolveAttribute(
                        R.attr.attr_backVeryHighlightReverse,
                        tvDateColor,
                        true
                    )
                    tvTitle.setTextColor(ContextCompat.getColor(mContext, tvColor.resourceId))
                    tvDate.setTextColor(ContextCompat.getColor(mContext, tvDateColor.resourceId))
                }

                // The heart image is swapped before Setting changes, and only adding a favourite
                // shows the snackbar.
                iivFav.setOnClickListener {
                    if (Setting.containsInFavs(list[position].record_id!!)) {
                        GlideApp.with(mContext).load(R.drawable.ic_heart_border).into(iivFav)
                        Setting.removeFromFavs(list[position])
                    } else {
                        GlideApp.with(mContext).load(R.drawable.ic_heart).into(iivFav)
                        Setting.putInFavs(list[position])
                        showSnackBar()
                    }
                }

                // Shares the title and a web link built from record_id through a system chooser.
                iivShare.setOnClickListener {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, "مجله : \n${list[position].title}" +
                            "\n\nhttps://www.app.example/fa/news/${list[position].record_id}")
                    mContext.startActivity(Intent.createChooser(intent, "اشتراک مطلب"))
                }

                // Opens the detail screen, passing the record ID under the extra key ID.
                base.setOnClickListener {
                    mContext.startActivity(
                        Intent(mContext,MagazineDetailActivity::class.java)
                            .putExtra("ID",list[position].record_id))
                }
            }
        }
    }

    /**
     * Each !! makes holder creation fail at once if item_search_list lacks one of these ids.
     */
    open class BaseViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_item_news_title)!!
        val tvDate = itemView.findViewById<TextView>(R.id.tv_item_news_date)!!
        val iivFav = itemView.findViewById<ImageView>(R.id.iv_item_news_fav)!!
        val iivShare = itemView.findViewById<ImageView>(R.id.iv_item_news_share)!!
        val base = itemView.findViewById<ConstraintLayout>(R.id.cl_item_news)!!
    }

    inner class LoadingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val animLoading = itemView.findViewById<MaterialProgressBar>(R.id.anim_loading)!!
        val iivRefresh = itemView.findViewById<ImageView>(R.id.iv_refresh)!!
    }

    // Turns a compact timestamp into "yyyy/MM/dd - HH:mm"
    private fun initDate(date:String?):String{
        // For a 14-character YYYYMMDDhhmmss input the inserts give YYYY/MM/DD - hh:mmss, and
        // delete(18,20) drops the seconds; null gives empty text, and input under 12 characters
        // makes insert or delete throw.
        return if (date == null) "" else
            StringBuilder(date)
                .insert(4,'/')
                .insert(7,'/')
                .insert(10," - ")
                .insert(15,':')
                .delete(18,20)
                .toString()
    }

    /**
     * Visibility changes only in the end action, so the view keeps its space until the fade
     * finishes.
     */
    private fun View.setGone(){
        animate()
            .alpha(0f)
            .setDuration(Setting.animationDuration)
            .withEndAction { visibility = View.GONE }
    }

    /**
     * The view becomes VISIBLE only after the alpha animation ends.
     */
    private fun View.setVisible(){
        animate()
            .alpha(1f)
            .setDuration(Setting.animationDuration)
            .withEndAction { visibility = View.VISIBLE }
    }

    private fun showSnackBar(){
        // Later calls just show the cached snackbar again.
        if (null != favSnackbar) favSnackbar!!.show()
        else{
            // The cast needs this adapter to be created with a SearchActivity context; the
            // snackbar anchors to that activity's cl_search_main view.
            favSnackbar = Snackbar
                .make((mContext as SearchActivity).findViewById(R.id.cl_search_main), "",
                    Snackbar.LENGTH_LONG)
            val snackView = favSnackbar!!.view as Snackbar.SnackbarLayout
            val textView = snackView.findViewById<TextView>(R.id.snackbar_text)
            // The default text is hidden, and a custom layout is added at index 0 with padding
            // removed; its button opens the favourites screen.
            textView.visibility = View.INVISIBLE
            val snackViewSimple = LayoutInflater.from(mContext)
                .inflate(R.layout.snackbar,null)
            val tv = snackViewSimple.findViewById<TextView>(R.id.button)
            tv.setOnClickListener { mContext.startActivity(Intent(mContext,FavsActivity::class.java)) }
            snackView.setPadding(0,0,0,0)
            snackView.addView(snackViewSimple,0)
            favSnackbar!!.show()
        }
    }
}
