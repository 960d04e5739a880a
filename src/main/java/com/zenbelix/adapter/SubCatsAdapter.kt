/*
 * Shows sub-category tabs for MagazineListActivity and keeps one of them highlighted. A tap logs
 * an analytics event, moves the highlight, rewrites the activity's category, title and sort
 * fields, and then reloads its news list.
 */
package com.zenbelix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.data.model.IrCatsChildModel
import com.zenbelix.mvp.magazine_list.MagazineListActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.Setting

class SubCatsAdapter(private val list:ArrayList<IrCatsChildModel>
                     , private val listActivity: MagazineListActivity)
    : RecyclerView.Adapter<SubCatsAdapter.ViewHolder>() {

    /**
     * Index of the highlighted tab; the first tab starts selected.
     */
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_sub_tab, parent, false)
        )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvSubCatTitle.text = list[position].name
        holder.tvSubCatTitle.setOnClickListener {
            AppController.sendToFirebaseAnalytics("magazine_sub_category_clicked")
            selectedPosition = position
            // Rebinds every row so the old tab loses isSelected and the new one gains it.
            notifyDataSetChanged()
            // The first entry counts as the parent category, so only positions above 0 set
            // isSubCat; all fields are set before getNewsList so they are in place when it runs.
            listActivity.isSubCat = position != 0
            listActivity.sortType = Setting.SortType.MOST_NEWS
            listActivity.catId = list[position].id
            listActivity.title = list[position].name
            listActivity.getNewsList(null)
        }
        // Set on every bind so a recycled holder does not keep another tab's highlight.
        holder.tvSubCatTitle.isSelected = position == selectedPosition
    }

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val tvSubCatTitle: TextView = itemView.findViewById(R.id.tv_sub_cat)
    }
}
