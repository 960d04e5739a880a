/*
 * Shows saved favourite clinics kept in four parallel lists read by the same position: id, title,
 * category string and a special flag. Tapping the favourite icon removes the entry through
 * Setting, drops that index from every list, tells the fragment once none remain, and redraws.
 * Tapping the row opens a special or free profile for the clinic id.
 */
package com.zenbelix.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.clinic.detail.FreeProfileActivity
import com.zenbelix.clinic.detail.SpecialProfileActivity
import com.zenbelix.mvp.favorite.ClinicFavsFragment
import com.zenbelix.tools.Setting

class ClinicFavsAdapter(
    private val fragment: ClinicFavsFragment,
    private val idList: ArrayList<String>,
    private val titleList: ArrayList<String>,
    private val catList: ArrayList<String>,
    private val isSpecialList: ArrayList<String>
) : RecyclerView.Adapter<ClinicFavsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(fragment.activity).inflate(R.layout.c_item_fav, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        // The count follows idList alone, so the other three lists must be at least as long or
        // binding throws.
        return idList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = titleList[position]

        // The category string carries the id at its end; removing it leaves the display text, so
        // id "12" with "Dental12" shows "Dental".
        holder.tvCat.text = catList[position].replace(idList[position], "")

        holder.ivFav.setOnClickListener {
            // The id must parse as an integer or toInt throws before anything is removed.
            Setting.removeFromClinicFavs(idList[position].toInt(), titleList[position], catList[position].removeSuffix(idList[position]), isSpecialList[position]
            )

            // All four lists drop the same index together so later positions stay aligned across
            // them.
            idList.removeAt(position)
            titleList.removeAt(position)
            catList.removeAt(position)
            isSpecialList.removeAt(position)

            if (idList.isEmpty()) {
                fragment.onNoItem()
            }

            notifyDataSetChanged()
        }

        holder.base.setOnClickListener {

            fragment.startActivity(
                Intent(
                    fragment.activity,
                    if (isSpecialList[position].startsWith('y'))
                        SpecialProfileActivity::class.java
                    else
                        FreeProfileActivity::class.java
                )
                    .putExtra("ID", idList[position].toInt())
            )
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.c_tv_listItem_title)
        val tvCat: TextView = itemView.findViewById(R.id.c_tv_listItem_name)
        val ivFav: ImageView = itemView.findViewById(R.id.iv_listItem_fav)
        val base: ConstraintLayout = itemView.findViewById(R.id.base)
    }
}
