/*
 * Shows magazine categories as cells with a name and an image loaded through GlideApp. The init
 * block pads an odd-length list by appending its last item again and records that in
 * isListSizeOdd, which makes onBindViewHolder leave one cell blank. Tapping any other cell sends
 * an analytics event with the category id and opens MagazineListActivity with the whole model as
 * the "CAT_MODEL" extra.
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
import com.zenbelix.data.model.IrCatsMainModel
import com.zenbelix.mvp.magazine_list.MagazineListActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.GlideApp

class MagazineCatsAdapter(
    private val mContext: Context,
    private val list: ArrayList<IrCatsMainModel>
) : RecyclerView.Adapter<MagazineCatsAdapter.ViewHolder>() {

    /**
     * Set only in init and never cleared, so the blank-cell rule holds for the adapter's whole
     * life.
     */
    private var isListSizeOdd: Boolean = false

    // Pad an odd-sized list with a copy of its last item so the rows stay even
    init {
        if (list.size % 2 != 0) {
            isListSizeOdd = true
            // This grows the caller's own list, since the same ArrayList is changed: 5 categories
            // become 6, position 4 is left blank and position 5 shows the fifth category.
            list.add(list.last())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_magazine, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With padding, the cell before the last one is left blank; a recycled holder drops what
        // it showed, and a normal cell gets its background back.
        if (isListSizeOdd && position==list.size-2){
            holder.base.background=null
            holder.tvTitle.text = ""
            GlideApp.with(mContext).clear(holder.ivLogo)
            holder.base.setOnClickListener(null)
            return
        }
        holder.base.background = holder.background

        holder.tvTitle.text = list[position].name

        GlideApp.with(mContext).load(list[position].image).into(holder.ivLogo)

        holder.base.setOnClickListener {

            AppController.sendToFirebaseAnalytics("magazine_main_category_clicked_${list[position].id}")

            // Each tap builds a new Intent from the model at the bound position; the model must be
            // a type an Intent extra can carry.
            mContext.startActivity(
                Intent(mContext, MagazineListActivity::class.java).putExtra("CAT_MODEL", list[position])
            )
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val base: ConstraintLayout = itemView.findViewById(R.id.cl_itemMagazine)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_itemMagazine)
        val ivLogo: ImageView = itemView.findViewById(R.id.iv_itemMagazine)
        /**
         * Read once when the holder is created, before any bind can null it, so a later normal
         * bind can put it back after the cell was blanked.
         */
        val background: Drawable? = base.background
    }
}
