/*
 * Lists the replies of one comment inside a parent comment row, binding each reply's sender name,
 * reformatted date and message. It has a single view type and no click handling.
 */
package com.zenbelix.adapter.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.data.model.comments.CommentsChildModel

import java.util.ArrayList

/**
 * Reads from the list it is given; the parent adapter creates a new instance on each bind that has
 * replies.
 */
class CommentsInnerAdapter(private val list: ArrayList<CommentsChildModel>) : RecyclerView.Adapter<CommentsInnerAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSenderName = itemView.findViewById<TextView>(R.id.tv_itemComment_senderName)!!
        val tvDate = itemView.findViewById<TextView>(R.id.tv_itemComment_date)!!
        val tvMsg = itemView.findViewById<TextView>(R.id.tv_itemComment_msg)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment_child, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An empty name shows a fixed fallback label, as in the parent rows.
        holder.tvSenderName.text = if (list[position].comment_name.isEmpty()) "بدون نام" else list[position].comment_name
        holder.tvDate.text = initDate(list[position].comment_date)
        holder.tvMsg.text = list[position].comment_message
    }

    override fun getItemCount(): Int = list.size

    /**
     * Same reshaping as in the parent adapter: 12345678901234 becomes 1234/56/78 - 90:12, and a
     * string under 12 characters makes StringBuilder throw.
     */
    private fun initDate(date: String): String {
        val sb = StringBuilder(date)
                .insert(4, '/')
                .insert(7, '/')
                .insert(10, " - ")
                .insert(15, ':')
                .delete(18, 20)
        return sb.toString()
    }
}
