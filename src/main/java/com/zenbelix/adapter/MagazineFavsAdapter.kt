/*
 * Shows saved magazine favourites as a list built from three parallel lists of ids, titles and
 * timestamps, with one shared index per item. Each row has a heart that removes the item from
 * Setting and from the lists, a share action that sends the title with a link, and a tap target
 * that opens MagazineDetailActivity with the id. The lists are changed in place, so every index
 * must stay aligned across all three.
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
import com.zenbelix.mvp.favorite.MagazineFavsFragment
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting

class MagazineFavsAdapter(
    private val fragment: MagazineFavsFragment,
    private val idList: ArrayList<String>,
    private val titleList: ArrayList<String>,
    private val dateList: ArrayList<String>,
    private var fontSize: Float
) : RecyclerView.Adapter<MagazineFavsAdapter.ViewHolder>() {

    init {
        // Stored favourites are out of sync: drop them all
        if (idList.size != titleList.size) {
            idList.clear()
            titleList.clear()
            dateList.clear()
            Setting.clearFavs()
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(fragment.activity)
                .inflate(R.layout.item_search_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return idList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, index: Int) {
        holder.tvTitle.textSize = fontSize
        holder.tvTitle.text = titleList[index]
        holder.tvDate.text = initDate(dateList[index])

        // The heart is always loaded, because every row in this list is a favourite.
        GlideApp.with(fragment).load(R.drawable.ic_heart).into(holder.iivFav)

        holder.iivFav.setOnClickListener {
            // Storage is updated first, while the index still points at the item's values. All
            // three lists then drop the same index to stay parallel.
            Setting.removeFromFavs(
                idList[index],
                titleList[index],
                dateList[index]
            )
            idList.removeAt(index)
            titleList.removeAt(index)
            dateList.removeAt(index)
            if (idList.isEmpty())
                fragment.onNoItem()
            // A full refresh rebinds every row, so the listeners pick up indexes that are correct
            // after the removal.
            notifyDataSetChanged()
        }

        holder.iivShare.setOnClickListener {
            fragment.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(
                            Intent.EXTRA_TEXT,
                            "نی‌نی‌بان : " + "\n" +
                                    titleList[index] + "\n\n" +
                                    "https://www.magazine-site.example/fa/news/" + idList[index]
                        ),
                    "اشتراک مطلب"
                )
            )
        }

        holder.base.setOnClickListener {
            fragment.startActivity(
                Intent(fragment.activity, MagazineDetailActivity::class.java)
                    .putExtra("ID", idList[index])
            )
        }
    }

    // Turns a compact timestamp into "yyyy/MM/dd - HH:mm"
    private fun initDate(date: String?): String {
        // Example: "11112233445566" becomes "1111/22/33 - 44:5566" after the inserts. The delete
        // then drops the last two characters, giving "1111/22/33 - 44:55". Input shorter than 12
        // characters makes an insert or delete offset run past the end.
        return if (date == null) ""
        else StringBuilder(date)
            .insert(4, '/')
            .insert(7, '/')
            .insert(10, " - ")
            .insert(15, ':')
            .delete(18, 20)
            .toString()
    }

    fun setGone(view: View) {
        // The view stays laid out until the fade finishes, and only then is set to GONE.
        view.animate().alpha(0.0f).setDuration(Setting.animationDuration).withEndAction { view.visibility = View.GONE }
    }

    fun setVisible(view: View) {
        // The alpha rises while the visibility is unchanged, and VISIBLE is applied only at the
        // end.
        view.animate().alpha(1.0f).setDuration(Setting.animationDuration).withEndAction { view.visibility = View.VISIBLE }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_item_news_title)
        val tvDate: TextView = itemView.findViewById(R.id.tv_item_news_date)

        val iivFav: ImageView = itemView.findViewById(R.id.iv_item_news_fav)
        val iivShare: ImageView = itemView.findViewById(R.id.iv_item_news_share)

        val base: ConstraintLayout = itemView.findViewById(R.id.cl_item_news)
    }
}
