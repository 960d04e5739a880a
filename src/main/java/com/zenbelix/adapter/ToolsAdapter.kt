/*
 * Lists tools in a RecyclerView, each showing a name and an icon loaded through GlideApp. A tap
 * opens an in-app web view for iframe tools and the article detail screen for the rest. Each
 * holder keeps the background its layout came with, so filler cells can clear it and real tools
 * can restore it.
 */
package com.zenbelix.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.data.model.ToolsModel
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.mvp.more.IframeActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.GlideApp

class ToolsAdapter(private val mContext: Context
, private val list: ArrayList<ToolsModel>):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType is ignored; every row uses item_tools.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater
            .from(mContext)
            .inflate(R.layout.item_tools, parent, false)
        )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).run {
            // An empty name marks a blank filler cell. Its background is cleared, and a recycled
            // holder drops its title, icon and click handler; a real tool gets its background back.
            if (list[position].name.isEmpty()) {
                base.setBackgroundResource(0)
                tvTitle.text = ""
                GlideApp.with(mContext).clear(ivLogo)
                base.setOnClickListener(null)
            }
            else{
                // Restores the drawable saved when the holder was created, undoing an earlier
                // filler bind on a recycled holder.
                base.background = background
                tvTitle.text = list[position].name
                GlideApp.with(mContext).load(list[position].icon).into(ivLogo)

                base.setOnClickListener {
                    if (list[position].isIframe) {
                        // The event name is tools_ plus the text after the link's last slash, e.g.
                        // a link ending in /calc logs tools_calc.
                        AppController.sendToFirebaseAnalytics("tools_" + list[position].link
                            .substringAfterLast('/'))
                        mContext.startActivity(
                            Intent(mContext, IframeActivity::class.java)
                                .putExtra("URL", list[position].link)
                        )
                    }else
                        mContext.startActivity(
                            Intent(mContext, MagazineDetailActivity::class.java)
                                .putExtra("ID", list[position].record_id)
                        )
                }
            }
        }
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val base = itemView.findViewById<ConstraintLayout>(R.id.cl_itemTools)!!
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_item_tools)!!
        val ivLogo = itemView.findViewById<ImageView>(R.id.iv_item_tools)!!
        /**
         * Captured once from the inflated layout, before any bind can clear it.
         */
        val background: Drawable? = base.background
    }
}
