/*
 * Lists clinic categories, each row showing the category name and an icon loaded through GlideApp.
 * Tapping a row sends an analytics event built from the category id and opens ClinicListActivity
 * with that id and name as the "ID" and "NAME" extras. The list is only read by index here and
 * never changed.
 */
package com.zenbelix.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.clinic.list.ClinicListActivity
import com.zenbelix.data.model.ComCatsMainModel
import com.zenbelix.tools.AppController
import com.zenbelix.tools.GlideApp

class ClinicCatsAdapter(
    private val mContext: Context,
    private val list: List<ComCatsMainModel>
) : RecyclerView.Adapter<ClinicCatsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_clinic, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = list[position].name

        // The icon value goes straight to Glide, which loads it into the reused ImageView and
        // replaces whatever that view showed before.
        GlideApp.with(mContext).load(list[position].icon).into(holder.imageIcon)

        // The listener is set again on every bind, so a recycled row does not keep the previous
        // category's click action.
        holder.base.setOnClickListener {
            // A category with id 5, for example, logs "clinic_category_5".
            AppController.sendToFirebaseAnalytics("clinic_category_${list[position].id}")

            mContext.startActivity(
                Intent(mContext, ClinicListActivity::class.java)
                    .putExtra("ID", list[position].id)
                    .putExtra("NAME", list[position].name)
            )
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_item_clinic)
        val imageIcon: ImageView = itemView.findViewById(R.id.iv_item_clinic)
        val base: ConstraintLayout = itemView.findViewById(R.id.cl_itemMagazine)

    }
}
