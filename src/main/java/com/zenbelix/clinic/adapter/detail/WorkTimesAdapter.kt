/*
 * Shows a weekly working-hours table as seven day rows with Persian day names, highlights today's
 * row and marks closed days in red. onBindViewHolder first resets each row's background, time text
 * and colors. It then sets the day name and looks up the matching WorkingHourModel, which fills in
 * either the start and end times or a closed label. Today and the highlight color are read once
 * when the adapter is built, so an adapter kept past midnight keeps the old day highlighted.
 */
package com.zenbelix.clinic.adapter.detail

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.data.model.clinic.ad.WorkingHourModel

import java.util.Calendar

/**
 * Rows are fixed by position, Saturday (0) through Friday (6), all seven shown whenever the list
 * has any entry. The list is searched by dayOfWeek, where 0 is Sunday through 5 Friday and 6
 * Saturday, so list order and length do not matter.
 */
class WorkTimesAdapter(val mContext: Context, val list: ArrayList<WorkingHourModel>) :
    RecyclerView.Adapter<WorkTimesAdapter.ViewHolder>() {

    /**
     * Holds a Calendar value from 1 (Sunday) through 7 (Saturday). onBindViewHolder maps it to a
     * row position with today % 7.
     */
    private val today :Int = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
    /**
     * Resolved once into a color int, so each bind can apply it without another resource lookup.
     */
    private val shadow = ContextCompat.getColor(mContext,R.color.shadow_dark)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.c_item_work_times, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // An empty list shows no rows at all. Any non-empty list shows all seven days, and a day
        // with no entry shows only its name.
        return if (list.isEmpty()) 0 else 7
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Positions start at Saturday (0); Calendar counts Sunday as 1 and Saturday as 7
        // Worked example: a Saturday gives DAY_OF_WEEK 7, and 7 % 7 = 0 highlights the first row.
        // A Sunday gives 1, highlighting row 1. A recycled holder loses an earlier highlight, red
        // and time.
        holder.base.setBackgroundColor(if (position == today % 7) shadow else Color.TRANSPARENT)
        // These resets must come before the when block, because that block's early return for a
        // missing day would otherwise skip them.
        holder.tv_time.text = ""
        holder.tv_time.setTextColor(holder.colors)
        holder.tv_day.setTextColor(holder.colors)
        // Each branch searches for a fixed dayOfWeek; for example, row 3 looks up dayOfWeek 2 and
        // row 0 looks up 6. find keeps only the first match, so any later duplicate entry for the
        // same day is never shown.
        when (position) {
            0 -> {
                holder.tv_day.text = "شنبه"
                // With no entry for this day the bind returns early. The day label is already set
                // and the time text is left empty.
                val model = list.find {
                    it.dayOfWeek == 6
                }?:return
                if (model.open) {
                    // Open days show start and end exactly as stored, joined by a separator, and
                    // no time formatting happens here.
                    holder.tv_time.text =
                        model.start + " تا " + model.end
                } else {
                    // Closed days replace the time with a closed label and turn both texts red.
                    // The next bind of this holder restores the colors from holder.colors.
                    holder.tv_time.text = "تعطیل"
                    holder.tv_time.setTextColor(Color.RED)
                    holder.tv_day.setTextColor(Color.RED)
                }
            }
            1 -> {
                holder.tv_day.text = "یک شنبه"
                val model = list.find {
                    it.dayOfWeek == 0
                }?:return
                if (model.open) {
                    holder.tv_time.text =
                        model.start + " تا " + model.end
                } else {
                    holder.tv_time.text = "تعطیل"
                    holder.tv_time.setTextColor(Color.RED)
                    holder.tv_day.setTextColor(Color.RED)
                }
            }
            2 -> {
                holder.tv_day.text = "دوشنبه"
                val model = list.find {
                    it.dayOfWeek == 1
                }?:return
                if (model.open) {
                    holder.tv_time.text =
                        model.start + " تا " + model.end
                } else {
                    holder.tv_time.text = "تعطیل"
                    holder.tv_time.setTextColor(Color.RED)
                    holder.tv_day.setTextColor(Color.RED)
                }
            }
            3 -> {
                holder.tv_day.text = "سه شنبه"
                val model = list.find {
                    it.dayOfWeek == 2
                }?:return
                if (model.open) {
                    holder.tv_time.text =
                        model.start + " تا " + model.end
                } else {
                    holder.tv_time.text = "تعطیل"
                    holder.tv_time.setTextColor(Color.RED)
                    holder.tv_day.setTextColor(Color.RED)
                }
            }
            4 -> {
                holder.tv_day.text = "چهارشنبه"
                val model = list.find {
                    it.dayOfWeek == 3
                }?:return
                if (model.open) {
                    holder.tv_time.text =
                        model.start + " تا " + model.end
                } else {
                    holder.tv_time.text = "تعطیل"
                    holder.tv_time.setTextColor(Color.RED)
                    holder.tv_day.setTextColor(Color.RED)
                }
            }
            5 -> {
                holder.tv_day.text = "پنجشنبه"
                val model = list.find {
                    it.dayOfWeek == 4
                }?:return
                if (model.open) {
                    holder.tv_time.text =
                        model.start + " تا " + model.end
                } else {
                    holder.tv_time.text = "تعطیل"
                    holder.tv_time.setTextColor(Color.RED)
                    holder.tv_day.setTextColor(Color.RED)
                }
            }
            6 -> {
                holder.tv_day.text = "جمعه"
                val model = list.find {
                    it.dayOfWeek == 5
                }?:return
                if (model.open) {
                    holder.tv_time.text =
                        model.start + " تا " + model.end
                } else {
                    holder.tv_time.text = "تعطیل"
                    holder.tv_time.setTextColor(Color.RED)
                    holder.tv_day.setTextColor(Color.RED)
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_day: TextView = itemView.findViewById(R.id.iranSansTextView9)
        val tv_time: TextView = itemView.findViewById(R.id.iranSansTextView17)
        /**
         * Snapshot of the layout's original time text colors, taken before any bind sets red. Each
         * bind uses it to restore both the day and the time text.
         */
        val colors: ColorStateList = tv_time.textColors

        /**
         * Row container whose background color marks today's row.
         */
        val base: ConstraintLayout = itemView.findViewById(R.id.base)


    }

}
