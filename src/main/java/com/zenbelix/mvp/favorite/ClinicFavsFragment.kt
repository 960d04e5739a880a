/*
 * Shows the clinic favourites saved in Setting as a vertical list, with an empty-state label when
 * there are none. The view is built in onCreateView. onResume reads Setting again and builds a
 * fresh adapter each time, so favourites changed elsewhere appear when the screen returns.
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
import com.zenbelix.adapter.ClinicFavsAdapter
import com.zenbelix.mvp.base.BaseFragment
import com.zenbelix.tools.Setting

class ClinicFavsFragment : BaseFragment() {

    /**
     * Set in onCreateView. onResume and onNoItem both use it, so calling either before the view
     * exists throws.
     */
    private lateinit var rv: RecyclerView
    private lateinit var tvNoItem: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_magazine_favs, container, false)

        rv = view.findViewById(R.id.rv_favs)
        tvNoItem = view.findViewById(R.id.tv_favs_noItem)

        if (Setting.getClinicFavIdList().isEmpty())
            onNoItem()

        rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        return view
    }

    override fun onResume() {
        super.onResume()

        // The label is hidden in the else branch because onNoItem only ever makes it visible.
        if (Setting.getClinicFavIdList().isEmpty())
            onNoItem()
        else tvNoItem.visibility = TextView.GONE

        // Set adapter
        rv.adapter = ClinicFavsAdapter(this, Setting.getClinicFavIdList(), Setting.getClinicFavTitleList(),
            Setting.getClinicFavCatNameList(), Setting.getClinicFavIsSpecialList())
    }


    fun onNoItem() {
        tvNoItem.visibility = TextView.VISIBLE
    }
}
