/*
 * Shows MotherModelItem rows, each with a title and a loaded image, and when a row is tapped opens
 * that item's url with resolution limited to the com.zenbelix package. The holder takes its
 * context from the item view, so the adapter needs no context of its own.
 */
package com.zenbelix.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenbelix.R
import com.zenbelix.data.model.MotherModelItem

class MotherAdapter(private val list: List<MotherModelItem>) :RecyclerView.Adapter<MotherAdapter.ViewHolder>(){


    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The !! makes a view id missing from item_mother fail when the holder is created, not
             * later at bind time.
             */
            val tvTitle: TextView = itemView.findViewById<TextView>(R.id.tv_item_mother)!!
            val iv: ImageView = itemView.findViewById<ImageView>(R.id.iv_item_mother)!!
            val base: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.base)!!
            val context: Context
                get() = itemView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MotherAdapter.ViewHolder =
            MotherAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mother, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: MotherAdapter.ViewHolder, position: Int) {
               holder.tvTitle.text = list[position].title
                // Glide requests the image at 170 by 100 pixels, then applies a centre crop and
                // corners rounded with radius 10, in that order.
                Glide.with(holder.context)
                        .load(list[position].image)
                        .override(170,100)
                        .transform(CenterCrop(), RoundedCorners(10))
                        .into(holder.iv)

                // The handler reads list[position] at tap time, using the position captured at
                // bind.
                holder.base.setOnClickListener {
                    try {
                         // setPackage limits resolution to the "com.zenbelix" package. If nothing
                         // there handles the URL, the launch exception is caught and only printed.
                         val install = Intent(Intent.ACTION_VIEW)
                        install.setData(Uri.parse(list[position].url)).setPackage("com.zenbelix")
                        holder.context.startActivity(install)
                     } catch (e: Exception)
                    {
                        e.printStackTrace()
                    }
                }
           }

}
