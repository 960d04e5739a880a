/*
 * Shows one clinic ad, fetched by the id in the launching intent's extras. onCreate sets the
 * layout, starts the asynchronous fetch and wires the back, bookmark, share and directions taps
 * plus the app bar offset listener. The fetch callback fills the `data` field, the text views, the
 * phone list and the map, and only then hides the loader and shows the share button. The bookmark,
 * share and directions taps, the map callback and the offset listener all read `data`, which only
 * a successful response sets; on failure a refresh icon reruns the same fetch.
 */
package com.zenbelix.clinic.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.zenbelix.R
import com.zenbelix.clinic.adapter.detail.PhonesAdapter
import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import com.zenbelix.data.model.clinic.ad.AdModel
import com.zenbelix.mvp.base.BaseActivity
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting

import kotlinx.android.synthetic.main.c_activity_detail_free.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class FreeProfileActivity : BaseActivity(), OnMapReadyCallback, AppBarLayout.OnOffsetChangedListener {

    /**
     * Assigned only in onResponse from a non-empty successful body. Any reader running before that
     * throws, which is why onOffsetChanged checks isInitialized.
     */
    private lateinit var data: AdModel

    //------------------------------ Lifecycle Methods ---------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c_activity_detail_free)

        // The request is asynchronous, so the listeners below are wired before any ad data exists.
        getDetail()

        ic_back.setOnClickListener { finish() }
        ic_bookmark.setOnClickListener {
            // The favourite state is read from Setting on every tap rather than cached. The fourth
            // argument, the id with an "n" prefix, is built the same way for both add and remove,
            // so both calls name the same entry.
            if (Setting.containsInClinicFavs(data.id)) {
                GlideApp.with(this).load(R.drawable.ic_toolbar_heart_border).into(ic_bookmark)
                Setting.removeFromClinicFavs(
                    data.id,
                    data.title,
                    data.categoryName,
                    "n" + data.id
                )

            } else {
                GlideApp.with(this).load(R.drawable.ic_toolbar_heart).into(ic_bookmark)
                Setting.putInClinicFavs(data.id, data.title, data.categoryName, "n" + data.id)
                // The snackbar appears only when an ad is added, not when it is removed.
                showSnackBar()

            }
        }
        fab_detail_share.setOnClickListener {

            // Shares the title, the address and a link ending in the ad id as plain text, through
            // a chooser so the user picks the receiving app.
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "text/plain"
            shareIntent.putExtra(
                Intent.EXTRA_TEXT, "کلینیک نمونه: \n${data.title}\n\n\n${data.address}\n" +
                        " \nhttps://clinic.example/ad/${data.id}"
            )
            startActivity(Intent.createChooser(shareIntent, "اشتراک آگهی"))
        }
        cl_detail_direction.setOnClickListener {
            // The chooser's main intent is the Google Maps navigation scheme with the ad's
            // coordinates.
            val gmmIntentUri = Uri.parse("google.navigation:q=${data.lat},${data.lng}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")

            val uri = Uri.parse("waze://?ll=${data.lat}, ${data.lng}&navigate=yes")
            val intent = Intent(Intent.ACTION_VIEW, uri).setPackage("com.waze")

            val chooserIntent = Intent.createChooser(mapIntent, "مسیریابی توسط:")
            // The second app's intent goes in EXTRA_INITIAL_INTENTS, so both navigation targets
            // appear in one chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(intent))
            startActivity(chooserIntent)

        }
        // Calls onOffsetChanged on every scroll of the app bar.
        appBar_detail.addOnOffsetChangedListener(this)
    }


    //----------------------------- Calling Api ----------------------------------------------------
    private fun getDetail() {
        // Without extras there is no id to request, so the screen closes at once.
        if (intent.extras == null) {
            finish()
            return
        }

        // The client is unwrapped with !!, so a null client throws here.
        val apiService = ApiClient.getClient()!!.create(ApiService::class.java)
        // The id is appended to the full URL, e.g. id 57 gives a path ending "v-1/57".
        // Bundle.getInt returns 0 when "ID" is absent, so extras without that key request id 0.
        apiService.getAd("https://clinic.example/service/addetails/v-1/${intent.extras!!.getInt("ID")}")
            .enqueue(object : Callback<AdModel> {
                override fun onResponse(call: Call<AdModel>, response: Response<AdModel>) {
                    if (response.isSuccessful && response.body() != null) {
                        data = response.body()!!
                        // Sets the heart icon from the stored favourite state once the ad id is
                        // known.
                        if (Setting.containsInClinicFavs(data.id)) {
                            GlideApp.with(applicationContext).load(R.drawable.ic_toolbar_heart)
                                .into(ic_bookmark)
                        } else {
                            GlideApp.with(applicationContext).load(R.drawable.ic_toolbar_heart_border)
                                .into(ic_bookmark)
                        }

                        tv_detail_title.text = data.title
                        tv_detail_description.text = data.description

                        tv_detail_address.text = data.address

                        // Landline numbers come first, then mobile numbers, each in its received
                        // order. Duplicates are kept.
                        val list = ArrayList<String>()
                        list.addAll(data.phone)
                        list.addAll(data.mobile)

                        rv_detail_numbers.apply {
                            layoutManager = LinearLayoutManager(
                                this@FreeProfileActivity, RecyclerView.VERTICAL, false
                            )
                            adapter =
                                PhonesAdapter(this@FreeProfileActivity, list)
                        }

                        // The map loads only when the ad has one and the fragment exists in the
                        // layout; otherwise its container is hidden. getMapAsync calls onMapReady
                        // later, after `data` is set.
                        if (data.hasMap && supportFragmentManager.findFragmentById(R.id.map) != null) {
                            val mapFragment =
                                supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
                            mapFragment.getMapAsync(this@FreeProfileActivity)
                        } else cl_detail_map.visibility = View.GONE

                        // Without nested scrolling the list moves with the surrounding page
                        // instead of scrolling on its own.
                        rv_detail_numbers.isNestedScrollingEnabled = false
                    } else return onFailure(call, HttpException(response))
                    // Only a filled answer closes the loader. An error status or empty body is a
                    // failure, so the loader stays with its retry and no tap reads the unset data.
                    setGone(cl_loading)
                    setVisible(fab_detail_share)
                }

                // cl_loading stays visible and only the refresh icon appears. Each failure assigns
                // a new click listener, replacing the previous one, and each tap hides the icon
                // and starts a fresh request.
                override fun onFailure(call: Call<AdModel>, t: Throwable) {
                    setVisible(iiv_loading_refresh)
                    iiv_loading_refresh.setOnClickListener {
                        setGone(iiv_loading_refresh)
                        getDetail()
                    }
                }
            })
    }

    //--------------------------------------Interface Methods ------------------------------------
    override fun onMapReady(googleMap: GoogleMap?) {
        // A null map skips everything. With gestures and controls off, the map is a fixed preview.
        googleMap?.let { map ->
            val uiSettings = map.uiSettings
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.isScrollGesturesEnabled = false
            uiSettings.isScrollGesturesEnabledDuringRotateOrZoom = false
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isZoomGesturesEnabled = false
            // The position comes from `data`, which onResponse set before requesting the map.
            val adPosition = LatLng(data.lat.toDouble(), data.lng.toDouble())
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(adPosition, 15f))
            // The marker title is read from the title view, which onResponse filled with
            // data.title.
            map.addMarker(MarkerOptions().position(adPosition).title(tv_detail_title.text.toString()))

        }
    }

    /**
     * Built on the first add and reused afterwards, so the custom view is inflated only once.
     */
    private var favSnackbar: Snackbar? = null

    @SuppressLint("InflateParams")
    private fun showSnackBar() {
        // A later add only shows the existing snackbar again.
        if (favSnackbar != null) {
            favSnackbar?.show()
        } else {
            favSnackbar = Snackbar.make(cl_clinic_main, "", Snackbar.LENGTH_LONG)
            // The default message text is made invisible, and the custom layout is placed at index
            // 0 of the snackbar's root layout.
            val snackbarLayout: Snackbar.SnackbarLayout = favSnackbar!!.view as Snackbar.SnackbarLayout
            val textView = snackbarLayout.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
            textView.visibility = View.INVISIBLE
            // Inflated with a null parent, hence the suppressed lint warning. Its view with id
            // `button` opens the favourites screen with CLINIC_FAV set to true.
            val snackView = LayoutInflater.from(this).inflate(R.layout.snackbar, null)
            val messageTextView: TextView = snackView.findViewById(R.id.button)
            messageTextView.setOnClickListener {
                startActivity(
                    Intent(this, FavsActivity::class.java)
                        .putExtra("CLINIC_FAV", true)
                )
            }
            // Clearing the padding lets the custom view fill the snackbar.
            snackbarLayout.setPadding(0, 0, 0, 0)
            snackbarLayout.addView(snackView, 0)
            favSnackbar!!.show()
        }
    }


    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // verticalOffset is zero when expanded and negative while collapsing, so negating it gives
        // the collapsed fraction; with height 500 and offset -420 the fraction is 0.84, which
        // hides the share button. Until the ad has loaded it stays hidden, as its tap reads the ad.
        if ((verticalOffset * -1).toFloat() / appBar_detail.height > 0.8) fab_detail_share.hide()
        else if (::data.isInitialized) fab_detail_share.show()

    }

}
