/*
 * Shows one numbered row per video link string and opens that link with an ACTION_VIEW intent when
 * the row is tapped. The row text is the layout's own label with a 1-based index appended, and the
 * link itself is never displayed.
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

class RelatedVideoAdapter(val mContext: Context, val list: List<String>) :
    RecyclerView.Adapter<RelatedVideoAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.c_item_related_videos, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The 1-based index follows the label's own text, so position 0 adds "1".
        holder.textView.text = "${holder.label}${position + 1}"
        holder.base.setOnClickListener {
            try {
                // Any exception from starting the activity is caught and dropped, such as when no
                // app can handle the URI, so the tap then does nothing.
                mContext.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(list[position])))
            } catch (e: Exception) {

            }

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.iranSansTextView9)
        /**
         * Read once when the holder is created, before any bind changes the text, so the label
         * stays the base text when the holder is reused.
         */
        val label: CharSequence = textView.text
        val base: ConstraintLayout = itemView.findViewById(R.id.base)


    }

}
