/*
 * Shows each EmkanatModel in the list as one row that holds only its name. The list is read as
 * given and never changed here, so the row count and order follow it exactly.
 */
package com.zenbelix.clinic.adapter.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.data.model.clinic.EmkanatModel

class EmkanatAdapter(val mContext: Context, val list: List<EmkanatModel>) :
    RecyclerView.Adapter<EmkanatAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.c_item_emkanat, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = list[position].name
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_item_emkanat)
    }

}
