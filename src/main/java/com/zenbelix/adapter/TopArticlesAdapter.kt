/*
 * Shows top articles as a scrolling list of titled rows, and tapping a row opens
 * MagazineDetailActivity with that article's record_id passed as the "ID" extra. Rows are inflated
 * from item_top_articles, and the inner ViewHolder looks up its views once, so binding only sets
 * text and a listener.
 */
package com.zenbelix.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.data.model.TopArticleModel
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity

import java.util.ArrayList

class TopArticlesAdapter(
    private val context: Context,
    private val list: ArrayList<TopArticleModel>
) : RecyclerView.Adapter<TopArticlesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_top_articles, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = list[position].title
        // The listener is replaced on every bind, so a recycled row opens the article at the
        // position it was most recently bound to.
        holder.base.setOnClickListener {
            context.startActivity(
                Intent(
                    context,
                    MagazineDetailActivity::class.java
                ).putExtra("ID", list[position].record_id)
            )
        }

    }

    /**
     * Holds the row's views, found once per inflation.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val base: ConstraintLayout = itemView.findViewById(R.id.base)
        val title: TextView = itemView.findViewById(R.id.tv_itemTopArticle)
    }

}
