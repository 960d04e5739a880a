/*
 * Shows one numbered row per entry in idList, and tapping a row opens MagazineDetailActivity with
 * that entry's ID string. The type set at construction fixes every row's look: 0 and 1 load a
 * numbered icon from one of two remote image sets through GlideApp, and 2 hides the icon and adds
 * a text label under the number.
 */
package com.zenbelix.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.tools.GlideApp

import java.util.ArrayList

class WeekToWeekAdapter(
    private val mContext: Context,
    private val idList: ArrayList<String>,
    private val type: Int
) : RecyclerView.Adapter<WeekToWeekAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_week_to_week, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return idList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Numbers are one-based, so position 0 shows "1" and loads icon number 1.
        holder.tvTitle.text = (position + 1).toString()
        when (type) {
            0 -> {
                GlideApp.with(mContext)
                    .load("http://cdn.example/app/android/weeks-icons/weekly_${position + 1}.png")
                    .into(holder.ivLogo)
            }
            1 -> {
                GlideApp.with(mContext)
                    .load("http://cdn.example/app/android/weeks-icons/baby_${position + 1}.png")
                    .into(holder.ivLogo)
            }
            // Type 2 appends to the number set above, so the label appears on its own line below
            // it, for example "3" followed by the label.
            2 -> {
                holder.ivLogo.visibility = View.GONE
                holder.tvTitle.append("\nسال")
            }
        }

        // The listener is rebound on every bind, so a recycled row opens the ID for its newest
        // position.
        holder.base.setOnClickListener {
            mContext.startActivity(
                Intent(mContext, MagazineDetailActivity::class.java)
                    .putExtra("ID", idList[position])
            )
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val base: ConstraintLayout = itemView.findViewById(R.id.cl_itemWeekToWeek)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_itemWeekToWeek)
        val ivLogo: ImageView = itemView.findViewById(R.id.iv_itemWeekToWeek)
    }
}
