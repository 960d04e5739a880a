/*
 * Binds a list of ListItemModel entries to rows of the c_item_list_special layout for
 * TopProfileActivity. Each row shows title, category, address, a Glide-loaded image and a rating,
 * plus an optional discount label and badge. Tapping a row opens SpecialProfileActivity with that
 * entry's id. The list is held as passed in, so its size alone sets the row count.
 */
package com.zenbelix.clinic.profile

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
import com.zenbelix.clinic.detail.SpecialProfileActivity
import com.zenbelix.clinic.model.ListItemModel
import com.zenbelix.tools.GlideApp
import java.io.Serializable

class ListAdapter(
        private val activity : TopProfileActivity,
        val list : ArrayList<ListItemModel>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()

{

    /**
     * There is only one row type, so viewType is ignored and every holder is a SpecialViewHolder;
     * attachToRoot is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecialViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.c_item_list_special, parent, false)
        return SpecialViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Rows are recycled, so visibility is set in both branches below; leaving one out would let a
     * discount or badge from an earlier row show again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SpecialViewHolder
        holder.tvTitle.text = list[position].title
        holder.tvName.text = list[position].categoryName
        holder.tvAddress.text = list[position].address

        // The image is downscaled to 150x150 and given an 8-pixel corner radius; the clinic
        // placeholder shows while loading and stays if the load fails.
        GlideApp.with(activity)
                .load(list[position].image)
                .placeholder(R.drawable.place_holder_clinic)
                .error(R.drawable.place_holder_clinic)
                .override(150, 150)
                .transform(RoundedCorners(8))
                .into(holder.iv)
        holder.rb.rating = list[position].rating

        if (list[position].discount == 0) {
            holder.tvDiscount.visibility = View.GONE
        } else {
            holder.tvDiscount.visibility = View.VISIBLE
            // A discount of 15 shows as "%15", with the sign before the number.
            holder.tvDiscount.text = "%" + list[position].discount
        }


        // adType 3 shows the ic_gold badge, 4 shows ic_almas, and any other value hides the badge.
        when (list[position].adType) {

            3 -> {
                holder.ivBadge.visibility = View.VISIBLE
                Glide.with(holder.ivBadge.context)
                        .load(R.drawable.ic_gold)
                        .into(holder.ivBadge)
            }

            4 -> {
                holder.ivBadge.visibility = View.VISIBLE
                Glide.with(holder.ivBadge.context)
                        .load(R.drawable.ic_almas)
                        .into(holder.ivBadge)
            }

            else -> {
                holder.ivBadge.visibility = View.GONE
            }
        }

        // The id goes under extra key "ID" as a Serializable; a null id is put as null.
        holder.base.setOnClickListener {
            activity.startActivity(Intent(activity, SpecialProfileActivity::class.java)
                    .putExtra("ID",list[position].id as Serializable?))
        }


    }

    inner class SpecialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rb: RatingBar = itemView.findViewById(R.id.c_rb_listItem)
        val tvDiscount: TextView = itemView.findViewById(R.id.c_tv_listItem_discount)
        val base : ConstraintLayout = itemView.findViewById(R.id.base)
        val iv : ImageView = itemView.findViewById(R.id.c_iv_listItem)
        val tvTitle: TextView = itemView.findViewById(R.id.c_tv_listItem_title)
        val tvName: TextView = itemView.findViewById(R.id.c_tv_listItem_name)
        val ivBadge: ImageView = itemView.findViewById(R.id.iv_clinic_badge)
        val tvAddress: TextView = itemView.findViewById(R.id.c_tv_listItem_address)


    }
}
