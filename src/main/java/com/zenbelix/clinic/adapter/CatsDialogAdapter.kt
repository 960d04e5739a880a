/*
 * Shows a list of categories, one title row per entry, and hands the tapped entry's id and name
 * back to the hosting ClinicListActivity together with the isFromMainList flag given at
 * construction.
 */
package com.zenbelix.clinic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.R
import com.zenbelix.clinic.list.ClinicListActivity
import com.zenbelix.data.model.ComCatsMainModel

/**
 * The context must be a ClinicListActivity, because each row's click handler casts it to that
 * type.
 */
class CatsDialogAdapter(
    private val mContext: Context,
    private val list: List<ComCatsMainModel>,
    var isFromMainList: Boolean
) : RecyclerView.Adapter<CatsDialogAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.c_item_cats_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = list[position].name
        // The position is captured when the row is bound, so the click reports the entry that held
        // that index at bind time.
        holder.base.setOnClickListener { (mContext as ClinicListActivity).closeCatsDialog(list[position].id, list[position].name, isFromMainList) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_itemCatsDialog_title)
        val base: ConstraintLayout = itemView.findViewById(R.id.cl_item_cats_dialog)
    }
}
