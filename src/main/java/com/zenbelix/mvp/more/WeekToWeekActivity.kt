/*
 * Shows three four-column grids of item ids, one each for weeks, months and years, all backed by
 * WeekToWeekAdapter. Each grid is given its own id list and an integer type of 0, 1 or 2. A text
 * row opens MagazineListActivity with the first category from Setting.getIrCatList(), and
 * getBanner() is called on each resume.
 */
package com.zenbelix.mvp.more

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.R
import com.zenbelix.adapter.WeekToWeekAdapter
import com.zenbelix.mvp.base.BaseActivity
import com.zenbelix.mvp.magazine_list.MagazineListActivity
import com.zenbelix.tools.Setting

class WeekToWeekActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weeks)

        // Back button
        findViewById<ImageView>(R.id.iv_weeks_back).setOnClickListener { finish() }

        val rv_weeks = findViewById<RecyclerView>(R.id.rv_weeks)
        // Four columns means the 41 week ids fill 10 full rows plus one row holding a single item.
        rv_weeks.layoutManager = GridLayoutManager(this, 4)
        // The third argument tags the grid type, with 0 for weeks, 1 for months and 2 for years,
        // and it stays paired with the matching id list.
        rv_weeks.adapter = WeekToWeekAdapter(this, getWeeksIdList(), 0)
        // Nested scrolling is turned off on each grid, so they do not scroll on their own as
        // nested children.
        rv_weeks.isNestedScrollingEnabled = false
        val rv_monthes = findViewById<RecyclerView>(R.id.rv_monthes)
        rv_monthes.layoutManager = GridLayoutManager(this, 4)
        // The 11 month ids span 3 rows, the last holding 3 items.
        rv_monthes.adapter = WeekToWeekAdapter(this, getBabyIdList(), 1)
        rv_monthes.isNestedScrollingEnabled = false
        val rv_years = findViewById<RecyclerView>(R.id.rv_years)
        rv_years.layoutManager = GridLayoutManager(this, 4)
        // The 9 year ids span 3 rows, the last holding 1 item.
        rv_years.adapter = WeekToWeekAdapter(this, getChildIdList(), 2)
        rv_years.isNestedScrollingEnabled = false
        // Setting.getIrCatList() must be non-empty, since element [0] is read directly and passed
        // as the "CAT_MODEL" extra.
        findViewById<TextView>(R.id.tv_weeks_ghasdeBardari).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    MagazineListActivity::class.java).putExtra("CAT_MODEL", Setting.getIrCatList()[0])
            )
        }
    }
    override fun onResume() {
        super.onResume()
        getBanner()
    }

    /**
     * Each call builds a fresh list, and the ids stay as strings in the order the adapter receives
     * them.
     */
    private fun getWeeksIdList(): ArrayList<String> =
            arrayListOf(
                "43950", "43951", "43956", "43957", "43958",
                "43959", "43968", "43969", "43970", "43971",
                "43972", "43973", "43974", "43975", "43976",
                "43978", "43979", "43980", "43981", "43982",
                "43983", "43984", "43986", "43990", "43992",
                "43993", "43994", "43995", "43997", "43998",
                "44000", "44001", "44003", "44004", "44005", "44006", "44007",
                "44008", "44009", "44010", "44011"
            )

    /**
     * These 11 ids feed the type 1 grid.
     */
    private fun getBabyIdList(): ArrayList<String> =
            arrayListOf(
                "43952", "43953", "43960", "43961",
                "43962", "43963", "43977", "43985", "43987",
                "43988", "43989"
            )

    /**
     * These 9 ids feed the type 2 grid.
     */
    private fun getChildIdList(): ArrayList<String> =
            arrayListOf(
                "43954", "43955", "43964", "43965", "43966",
                "43967", "43996", "43999", "44002"
            )
}
