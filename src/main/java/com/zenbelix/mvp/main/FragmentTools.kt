/*
 * Builds the tools tab: a three-column grid of tool entries from Setting, a top-articles panel
 * that shows a new-items count, and a toolbar icon that opens the week-to-week screen. As in the
 * other tabs, the view is inflated and wired once, and the cached view is returned on later calls.
 * The count text and the icon's visibility therefore reflect Setting only as it stood at that
 * first call.
 */
package com.zenbelix.mvp.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.R
import com.zenbelix.adapter.ToolsAdapter
import com.zenbelix.mvp.TopArticlesActivity
import com.zenbelix.mvp.base.BaseFragment
import com.zenbelix.mvp.more.WeekToWeekActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.Setting

class FragmentTools : BaseFragment() {
    private var mView: View? = null

    private lateinit var rvTools: RecyclerView
    private lateinit var ivWeeks: ImageView
    private lateinit var tvNewsCount: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (mView != null) {
            return mView
        }

        mView = inflater.inflate(R.layout.fragment_tools, container, false)

        rvTools = mView!!.findViewById(R.id.rv_tools)
        ivWeeks = mView!!.findViewById(R.id.iv_toolbar_weekToWeek)
        tvNewsCount = mView!!.findViewById(R.id.tv_tools_newCount)

        // When Setting.isAdviceActive() is false the icon is hidden. Its click listener below is
        // still attached, but a GONE view cannot be tapped.
        if (!Setting.isAdviceActive()) {
            ivWeeks.visibility = View.GONE
        }

        rvTools.layoutManager = GridLayoutManager(mActivity, 3)
        rvTools.adapter = ToolsAdapter(mActivity, Setting.getToolsList())
        rvTools.isNestedScrollingEnabled = false

        val clTopArticles: ConstraintLayout = mView!!.findViewById(R.id.cl_tools_topArticles)
        // Both taps send an analytics event before starting their screen.
        clTopArticles.setOnClickListener {
            AppController.sendToFirebaseAnalytics("tools_top_articles")
            startActivity(Intent(mActivity, TopArticlesActivity::class.java))
        }

        ivWeeks.setOnClickListener {
            AppController.sendToFirebaseAnalytics("toolbar_week_to_week")
            startActivity(Intent(mActivity, WeekToWeekActivity::class.java))
        }

        tvNewsCount.text = Setting.getTopArticlesNewsCount()

        return mView
    }
}
