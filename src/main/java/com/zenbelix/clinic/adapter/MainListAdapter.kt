/*
 * Drives the paged clinic list, drawing each entry as a plain or featured card followed by one
 * footer row. The footer is both the paging trigger and the error and retry control. While isEnded
 * is unset, each footer bind asks the presenter for the next page. When getListFail is set, the
 * footer swaps its spinner for a refresh icon that clears the flag and asks the presenter to
 * retry. Tapping a card opens a free or special profile screen with the entry's id.
 */
package com.zenbelix.clinic.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenbelix.R
import com.zenbelix.clinic.detail.FreeProfileActivity
import com.zenbelix.clinic.detail.SpecialProfileActivity
import com.zenbelix.clinic.list.ClinicListPresenter
import com.zenbelix.clinic.model.ListItemModel
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import java.io.Serializable

/**
 * isEnded and getListFail are read only when the footer is bound, so a change to either takes
 * effect on the footer's next bind.
 */
class MainListAdapter(
    private val mContext: Context,
    val list: ArrayList<ListItemModel>,
    private val presenter: ClinicListPresenter,
    var isEnded: Boolean,
    var getListFail: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 0: trailing loading row, 1: free item, 2: featured item
    override fun getItemViewType(position: Int): Int = if (position == list.size)  0 else  if (list[position].isfeatured) 2 else 1

    /**
     * Any view type other than 0 or 1 falls through to the featured layout, which getItemViewType
     * returns as 2.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            0 -> {
                val view: View =
                    LayoutInflater.from(mContext).inflate(R.layout.item_magazine_loading, parent, false)
                LoadingViewHolder(view)
            }
            1 -> {
                val view: View = LayoutInflater.from(mContext).inflate(R.layout.c_item_list, parent, false)
                FreeViewHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(mContext).inflate(R.layout.c_item_list_special, parent, false)
                SpecialViewHolder(view)
            }
        }

    /**
     * The count is one more than the data so the footer always exists; for an empty list, position
     * 0 is the footer.
     */
    override fun getItemCount(): Int = list.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding the footer is what requests the next page. Each bind while not ended and not
        // failed requests it again, so scrolling to the end drives paging.
        if (holder.itemViewType == 0) {
            val loadingViewHolder = holder as LoadingViewHolder
            if (!getListFail) {
                if (!isEnded) presenter.getNewsListPTM(Setting.lazyLoad_nextPage)
                else setGone(loadingViewHolder.animLoading)
            } else {
                // On failure the spinner fades out and the refresh icon fades in. The click resets
                // getListFail first, so later footer binds resume normal paging.
                setGone(loadingViewHolder.animLoading)
                setVisible(loadingViewHolder.iivRefresh)
                loadingViewHolder.iivRefresh.setOnClickListener {
                    getListFail = false
                    setGone(loadingViewHolder.iivRefresh)
                    setVisible(loadingViewHolder.animLoading)
                    presenter.getNewsListPTM(Setting.lazyLoad_retry)
                }
            }
            return
        }
        // This cast holds for both card types because SpecialViewHolder extends FreeViewHolder, so
        // the shared text fields are filled here once.
        val freeViewHolder = holder as FreeViewHolder
        freeViewHolder.tvTitle.text = list[position].title
        freeViewHolder.tvName.text = list[position].categoryName
        freeViewHolder.tvAddress.text = list[position].address
        if (freeViewHolder.itemViewType == 1) {
            // Plain cards never load the entry's image; they always show the placeholder at 100 by
            // 100.
            GlideApp.with(mContext).load(R.drawable.place_holder_clinic).override(100, 100).transform(RoundedCorners(8)).into(freeViewHolder.iv)
            // The click lambda captures position at bind time and sends the id under the "ID"
            // extra as a Serializable.
            freeViewHolder.base.setOnClickListener { mContext.startActivity(Intent(mContext, FreeProfileActivity::class.java).putExtra("ID", list[position].id as Serializable)) }
        } else {
            val specialViewHolder = holder as SpecialViewHolder
            GlideApp.with(mContext)
                .load(list[position].image)
                .placeholder(R.drawable.place_holder_clinic)
                .error(R.drawable.place_holder_clinic)
                .override(150,150)
                .transform(RoundedCorners(8)).into(specialViewHolder.iv)
            specialViewHolder.rb.rating = list[position].rating
            // Both branches set visibility because holders are recycled; without the else, a
            // discount from an earlier entry would stay visible. A discount of 20 shows as "%20".
            if (list[position].discount != 0) {
                specialViewHolder.tvDiscount.visibility = View.VISIBLE
                specialViewHolder.tvDiscount.text = "%" + list[position].discount
            } else specialViewHolder.tvDiscount.visibility = View.GONE

            // adType 3 shows the ic_gold drawable and 4 the ic_almas drawable. Any other value
            // hides the badge, which clears state left over from recycling.
            when(list[position].adType) {
                3 -> {
                    specialViewHolder.ivBadge.visibility = View.VISIBLE
                    Glide.with(mContext).load(R.drawable.ic_gold).into(specialViewHolder.ivBadge)
                }
                4 -> {
                    specialViewHolder.ivBadge.visibility = View.VISIBLE
                    Glide.with(mContext).load(R.drawable.ic_almas).into(specialViewHolder.ivBadge)
                }
                else -> specialViewHolder.ivBadge.visibility = View.GONE
            }

            specialViewHolder.base.setOnClickListener { mContext.startActivity(Intent(mContext, SpecialProfileActivity::class.java).putExtra("ID", list[position].id as Serializable)) }
        }
    }

    open inner class FreeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val base: ConstraintLayout = itemView.findViewById(R.id.base)
        val iv: ImageView = itemView.findViewById(R.id.c_iv_listItem)
        val tvTitle: TextView = itemView.findViewById(R.id.c_tv_listItem_title)
        val tvName: TextView = itemView.findViewById(R.id.c_tv_listItem_name)
        val tvAddress: TextView = itemView.findViewById(R.id.c_tv_listItem_address)

    }

    /**
     * Inherits the base, image and text views so the shared binding applies, and adds the rating,
     * discount and badge views.
     */
    private inner class SpecialViewHolder(itemView: View) : FreeViewHolder(itemView) {
        val rb: RatingBar = itemView.findViewById(R.id.c_rb_listItem)
        val tvDiscount: TextView = itemView.findViewById(R.id.c_tv_listItem_discount)
        val ivBadge: ImageView = itemView.findViewById(R.id.iv_clinic_badge)
    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val animLoading: MaterialProgressBar = itemView.findViewById(R.id.anim_loading)
        val iivRefresh: ImageView = itemView.findViewById(R.id.iv_refresh)
    }

    /**
     * The view stays laid out until the fade to transparent finishes and only then becomes GONE.
     * The duration comes from Setting.animationDuration.
     */
    private fun setGone(view: View) {
        view.animate().alpha(0f).setDuration(Setting.animationDuration).withEndAction { view.visibility = View.GONE }
    }

    private fun setVisible(view: View) {
        view.animate().alpha(1f).setDuration(Setting.animationDuration).withEndAction { view.visibility = View.VISIBLE }
    }

}
