/*
 * Lists phone number strings, one per row, and makes each row open the phone dialer with that
 * number filled in. Rows are inflated in onCreateViewHolder, then filled and wired in
 * onBindViewHolder.
 */
package com.zenbelix.clinic.adapter.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R

class PhonesAdapter(val mContext: Context, val list: List<String>) :
    RecyclerView.Adapter<PhonesAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.c_item_numbers, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_num.text = list[position]
        // The listener is replaced on every bind, so a recycled row dials the number it currently
        // shows. ACTION_DIAL only opens the dialer with the number and does not place the call.
        holder.base.setOnClickListener {
            mContext.startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:${list[position]}")
                )
            )
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_num: TextView = itemView.findViewById(R.id.iranSansTextView18)
        val base: ConstraintLayout = itemView.findViewById(R.id.base)


    }

}
