/*
 * Lists locations under an extra first row and routes taps back to the hosting ClinicListActivity.
 * The first row triggers its near-me action, and every other row closes the dialog with that
 * location's name, latitude and longitude.
 */
package com.zenbelix.clinic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.R
import com.zenbelix.clinic.list.ClinicListActivity
import com.zenbelix.clinic.model.LocationModel

/**
 * The context must be a ClinicListActivity, because both click handlers cast it to that type.
 */
class LocationsDialogAdapter(private val mContext: Context, private val list: ArrayList<LocationModel>) : RecyclerView.Adapter<LocationsDialogAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.c_item_locations_dialog, parent, false)
        return ViewHolder(view)
    }

    // One extra row at the top for the "near me" entry
    override fun getItemCount(): Int {
        return list.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The header has its own view type, so a holder tinted green here is only ever rebound as
        // the header, and the tint never reaches a location row.
        if (holder.itemViewType == 0) {
            holder.ic.setColorFilter(ContextCompat.getColor(mContext, R.color.green))
            holder.title.text = "اطراف من"
            holder.base.setOnClickListener { (mContext as ClinicListActivity).onNearFABClicked() }
        } else {
            // Rows are shifted by one to make room for the header; for example, position 3 shows
            // list[2].
            holder.title.text = list[position - 1].name
            holder.base.setOnClickListener { (mContext as ClinicListActivity).closeLocationsDialog(list[position - 1].name, list[position - 1].lat, list[position - 1].lng) }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_itemLocationsDialog_title)
        val ic: ImageView = itemView.findViewById(R.id.iv_itemLocationDialog)
        val base: ConstraintLayout = itemView.findViewById(R.id.cl_item_locations_dialog)
    }
}
