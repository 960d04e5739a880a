/*
 * Builds the clinic tab: a two-column grid of categories taken from Setting, plus a search box, a
 * top-profiles link, a favorites icon and a profile icon, each of which starts another screen. The
 * root view is inflated once and reused. Every view reference and listener is set up in that first
 * onCreateView call, and later calls return the same root untouched.
 */
package com.zenbelix.mvp.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenbelix.R
import com.zenbelix.adapter.ClinicCatsAdapter
import com.zenbelix.clinic.list.ClinicListActivity
import com.zenbelix.clinic.profile.TopProfileActivity
import com.zenbelix.mvp.base.BaseFragment
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.Setting

class FragmentClinic : BaseFragment() {
    private lateinit var rootView: View

    private lateinit var recyclerView: RecyclerView
    private lateinit var tvSearchBox: TextView
    private lateinit var tvTop: TextView
    private lateinit var ivFav: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The lateinit check takes the place of a null test. Once rootView is set, the other
        // lateinit fields are set too, because they are all assigned in the same first pass.
        if (::rootView.isInitialized)
            return rootView

        rootView = inflater.inflate(R.layout.fragment_clinic, container, false)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        tvSearchBox = rootView.findViewById(R.id.tv_list_search)
        tvTop = rootView.findViewById(R.id.tv_clinic_top)
        ivFav = rootView.findViewById(R.id.iiv_toolbar_fav)

        setMainRecyclerView()


        tvSearchBox.setOnClickListener {
            AppController.sendToFirebaseAnalytics("clinic_main_search_top")
            // Search opens ClinicListActivity with the boolean extra IS_S set to true. The
            // analytics event is sent before the screen starts.
            mActivity.startActivity(
                Intent(mActivity, ClinicListActivity::class.java).putExtra("IS_S", true)
            )
        }

        tvTop.setOnClickListener {
            startActivity(Intent(requireActivity(), TopProfileActivity::class.java))
        }

        ivFav.setOnClickListener {
            startActivity(
                Intent(requireActivity(), FavsActivity::class.java).putExtra("CLINIC_FAV", true)
            )
        }

        rootView.findViewById<ImageView>(R.id.iiv_toolbar_profile).setOnClickListener {
            AppController.sendToFirebaseAnalytics("toolbar_clinic_profile")

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://clinic.app.example/User/loginmobile"))
            // startActivity throws ActivityNotFoundException when no installed app can handle this
            // VIEW intent. The catch stops that from crashing the fragment.
            try {
                startActivity(intent)
            } catch (ex: Exception) {
                // not handled
            }
        }

        return rootView
    }


    private fun setMainRecyclerView() {
        // Two spans per row lays the categories out in pairs. With nested scrolling turned off,
        // the grid does not join nested scrolling with a scrolling parent.
        recyclerView.layoutManager = GridLayoutManager(mActivity, 2)
        recyclerView.adapter = ClinicCatsAdapter(mActivity, Setting.getComCatList())
        recyclerView.isNestedScrollingEnabled = false
    }
}
