/*
 * Shows saved magazine favourites from Setting as a vertical list, using the same layout and view
 * IDs as the clinic tab. Like that tab, it shows the empty label on creation and rebuilds the
 * adapter on every resume. Here it also passes the current font size, so a changed size takes
 * effect on return.
 */
package com.zenbelix.mvp.favorite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.R
import com.zenbelix.adapter.MagazineFavsAdapter
import com.zenbelix.mvp.base.BaseFragment
import com.zenbelix.tools.Setting

class MagazineFavsFragment : BaseFragment() {

    private lateinit var rv: RecyclerView
    private lateinit var tvNoItem: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_magazine_favs, container, false)

        rv = view.findViewById(R.id.rv_favs)
        tvNoItem = view.findViewById(R.id.tv_favs_noItem)

        if (Setting.getFavIdList().isEmpty())
            onNoItem()

        rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        return view
    }

    override fun onResume() {
        super.onResume()

        // The label is hidden in the else branch because onNoItem only ever makes it visible.
        if (Setting.getFavIdList().isEmpty())
            onNoItem()
        else tvNoItem.visibility = TextView.GONE

        // Set adapter
        rv.adapter = MagazineFavsAdapter(this, Setting.getFavIdList(),
                Setting.getFavTitleList(), Setting.getFavDateList(), Setting.getFontSize())
    }


    fun onNoItem() {
        tvNoItem.visibility = TextView.VISIBLE
    }

}
