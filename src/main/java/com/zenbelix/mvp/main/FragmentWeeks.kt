/*
 * Builds a screen of three four-column grids. Each grid is filled by WeekToWeekAdapter from a
 * fixed list of ID strings, with a type flag of 0, 1 or 2. A text link opens the magazine list for
 * the first category in Setting. The back arrow in the activity_weeks layout is hidden here. The
 * view is built once and returned from cache on later calls.
 */
package com.zenbelix.mvp.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.R
import com.zenbelix.adapter.WeekToWeekAdapter
import com.zenbelix.mvp.base.BaseFragment
import com.zenbelix.mvp.magazine_list.MagazineListActivity
import com.zenbelix.tools.Setting

class FragmentWeeks : BaseFragment() {

    private var mView: View? = null

    private lateinit var back: ImageView
    private lateinit var rvWeeks: RecyclerView
    private lateinit var rvMonths: RecyclerView
    private lateinit var rvYears: RecyclerView
    private lateinit var ghasdeBardari: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (mView != null){
            return mView
        }
        mView = inflater.inflate(R.layout.activity_weeks, container, false)

        rvWeeks = mView!!.findViewById(R.id. rv_weeks)
        rvMonths = mView!!.findViewById(R.id. rv_monthes)
        rvYears = mView!!.findViewById(R.id. rv_years)
        back = mView!!. findViewById(R.id. iv_weeks_back)
        ghasdeBardari = mView!!.findViewById(R.id. tv_weeks_ghasdeBardari)

        back.visibility = View.GONE

        rvWeeks.layoutManager = GridLayoutManager(mActivity, 4)
        // The third argument tells the adapter which list it is given: 0 for weeksIdList, 1 for
        // babyIdList and 2 for childIdList.
        rvWeeks.adapter = WeekToWeekAdapter(mActivity, weeksIdList, 0)
        rvWeeks.isNestedScrollingEnabled = false

        rvMonths.layoutManager = GridLayoutManager(mActivity, 4)
        rvMonths.adapter = WeekToWeekAdapter(mActivity, babyIdList, 1)
        rvMonths.isNestedScrollingEnabled = false

        rvYears.layoutManager = GridLayoutManager(mActivity, 4)
        rvYears.adapter = WeekToWeekAdapter(mActivity, childIdList, 2)
        rvYears.isNestedScrollingEnabled = false

        // At tap time Setting.getIrCatList() must hold at least one entry, because indexing an
        // empty list at [0] throws.
        ghasdeBardari.setOnClickListener {
            // Setting.irCatList is read when tapped, not at setup.
            startActivity(Intent(mActivity, MagazineListActivity::class.java)
                .putExtra("CAT_MODEL", Setting.getIrCatList()[0]))
        }

        return mView
    }

    /**
     * Each getter builds a new ArrayList on every access, so each adapter gets its own list.
     * weeksIdList has 41 entries; at four per row that makes 11 rows, the last holding one item.
     */
    private val weeksIdList: ArrayList<String>
        get() = arrayListOf("43950", "43951", "43956", "43957", "43958", "43959", "43968", "43969", "43970", "43971", "43972", "43973", "43974", "43975", "43976", "43978", "43979", "43980", "43981", "43982", "43983", "43984", "43986", "43990", "43992", "43993", "43994", "43995", "43997", "43998", "44000", "44001", "44003", "44004", "44005", "44006", "44007", "44008", "44009", "44010", "44011")

    /**
     * 11 entries, giving rows of 4, 4 and 3.
     */
    private val babyIdList: ArrayList<String>
        get() = arrayListOf("43952", "43953", "43960", "43961", "43962", "43963", "43977", "43985", "43987", "43988", "43989")

    /**
     * 9 entries, giving rows of 4, 4 and 1.
     */
    private val childIdList: ArrayList<String>
        get() = arrayListOf("43954", "43955", "43964", "43965", "43966", "43967", "43996", "43999", "44002")
}
