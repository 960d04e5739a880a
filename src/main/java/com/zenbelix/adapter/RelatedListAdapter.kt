/*
 * Lists related magazine articles as title-only rows: text is sized from fontSize, titles that
 * Setting marks as seen are grey, and a tap opens the article in a new MagazineDetailActivity and
 * finishes the current one.
 */
package com.zenbelix.adapter

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.data.model.news.RelatedNewsModel
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.Setting

class RelatedListAdapter(private val mContext: Context,
                         val list: List<RelatedNewsModel>,
                         var fontSize: Float) :
        RecyclerView.Adapter<RelatedListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_magazine_related_no_image, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // fontSize is read on every bind, so a change to it reaches a row only when that row is
        // bound again.
        holder.tvTitle.textSize=fontSize
        holder.tvTitle.text = list[position].title
        // id!! throws if a related item has no id; unseen titles use the colour resource that the
        // current theme assigns to attr_textColor.
        if (Setting.isSeen(list[position].id!!)) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext,R.color.gray))
        } else {
            val textColor = TypedValue()
            mContext.theme.resolveAttribute(
                    R.attr.attr_textColor, textColor, true)
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext,textColor.resourceId))
        }
        // The context is cast to MagazineDetailActivity so it can be finished after the next
        // detail screen starts, so taps work only when that activity hosts this adapter.
        holder.tvTitle.setOnClickListener {
            AppController.sendToFirebaseAnalytics("magazine_related_clicked")
            mContext.startActivity(Intent(mContext, MagazineDetailActivity::class.java).putExtra("ID", list[position].id))
            (mContext as MagazineDetailActivity).finish()
        }
    }

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_item_related)
    }

}
