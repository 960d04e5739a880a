/*
 * Opens a two-tab pager of clinic and magazine favourites, picks the first tab from the launching
 * intent, and closes when the back icon is tapped.
 */
package com.zenbelix.mvp.favorite

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zenbelix.R
import com.zenbelix.adapter.MainViewPagerAdapter
import com.zenbelix.mvp.base.BaseActivity

class FavsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favs)

        val vp = findViewById<ViewPager>(R.id.vp_favs)

        val adapter = MainViewPagerAdapter(supportFragmentManager)
        // The order of these calls sets the tab indices: clinic is 0 and magazine is 1. startTab
        // below depends on this order.
        adapter.addFragment(ClinicFavsFragment(), "کلینیک نی‌نی‌بان")
        adapter.addFragment(MagazineFavsFragment(), "مجله نی‌نی‌بان")
        vp.adapter = adapter

        // Defaults to the magazine tab when the intent carries no clinic marker.
        var startTab = 1
        // faved from clinic
        if (intent != null && intent.extras != null && intent.extras!!.containsKey("CLINIC_FAV"))
            startTab = 0
        vp.currentItem = startTab

        val tl = findViewById<TabLayout>(R.id.tl_favs)
        // Links the tab strip to the pager, so tapping a tab or swiping a page changes the other
        // to match.
        tl.setupWithViewPager(vp)

        val ivBack = findViewById<ImageView>(R.id.iv_favs_back)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
