/*
 * Shows a fixed array of change-log strings in a RecyclerView, one string per row. getItemViewType
 * marks six hard-coded positions as section titles, onCreateViewHolder picks the title or the
 * entry layout from that type, and onBindViewHolder writes the string into the TextView both
 * layouts share, so the array's order must match those positions.
 */
package com.zenbelix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R

class ChangeHistoryAdapter(
    private val mContext: Context,
    private val logList: Array<String>
) : RecyclerView.Adapter<ChangeHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any type other than 1, including 2, gets the entry layout.
        return when (viewType) {
            1 -> {
                val v = LayoutInflater.from(mContext).inflate(R.layout.item_change_history_title, parent, false)
                ViewHolder(v)
            }
            else -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_change_log, parent, false)
                ViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return logList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv.text = logList[position]
    }

    // Fixed positions in the log list are section titles (type 1); everything else is an entry (type 2)
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position == 4 || position == 9 || position == 14 || position == 16 || position == 18)
            1
        else
            2
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both layouts must hold this id, because one holder type serves titles and entries alike.
         */
        val tv: TextView = itemView.findViewById(R.id.tv_item_change_history)
    }
}
