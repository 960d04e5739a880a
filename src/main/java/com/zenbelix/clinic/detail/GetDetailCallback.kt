/*
 * Receives the clinic detail reply from a Retrofit call and fills the detail screen of
 * SpecialProfileActivity with it. On success the body is stored in activity.data, then each
 * section is either bound to an adapter or hidden when its data is null, empty or flagged off. The
 * click listeners for the coupon, call, question, share and retry actions are all built around
 * this callback instance. Comments and questions are requested next, and only after all of that is
 * the loading overlay hidden. Any failure leaves the overlay up and shows its retry icon instead.
 */
package com.zenbelix.clinic.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zenbelix.R
import com.zenbelix.adapter.SimpleSliderAdapter
import com.zenbelix.clinic.adapter.detail.EmkanatAdapter
import com.zenbelix.clinic.adapter.detail.PhonesAdapter
import com.zenbelix.clinic.adapter.detail.RelatedVideoAdapter
import com.zenbelix.clinic.adapter.detail.WorkTimesAdapter
import com.zenbelix.data.model.clinic.ad.AdModel
import com.zenbelix.data.model.clinic.ad.WorkingHourModel
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting
import com.rd.PageIndicatorView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Keeps no state of its own; every view lookup and the loaded model go through activity, which the
 * listeners created here reach via this instance.
 */
class GetDetailCallback(val activity: SpecialProfileActivity) : Callback<AdModel> {

    override fun onResponse(call: Call<AdModel>, response: Response<AdModel>) {
        // An error status or a 2xx reply with an empty body is handled as a failure, so the
        // overlay stays with its retry and nothing that reads the unset data can be tapped.
        if (response.isSuccessful && response.body() != null) {
            // The !! cannot fail because of the check above; storing the model first matters
            // because every later step reads activity.data, not the response.
            activity.data = response.body()!!
            // The bookmark icon shows the filled heart when this id is already among the stored
            // clinic favourites and the outline heart otherwise.
            if (Setting.containsInClinicFavs(
                    activity.data.id
                )
            ) {
                GlideApp.with(activity.applicationContext).load(R.drawable.ic_toolbar_heart)
                    .into(
                        activity.findViewById<ImageView>(R.id.ic_bookmark)
                    )
            } else {
                GlideApp.with(activity.applicationContext).load(R.drawable.ic_toolbar_heart_border)
                    .into(
                        activity.findViewById<ImageView>(R.id.ic_bookmark)
                    )
            }

            activity.findViewById<TextView>(R.id.tv_detail_title).text = activity.data.title
            // A discount of 0 hides the coupon card, so its click listener is attached only when
            // there is a discount; for a discount of 15 the badge reads "15%" with a fixed word on
            // a second line.
            if (activity.data.discount == 0) {
                activity.findViewById<ConstraintLayout>(R.id.cl_detail_coupon).visibility =
                    View.GONE
            } else {
                activity.findViewById<TextView>(R.id.tv_detail_discount).text =
                    "${activity.data.discount}%" + "\n" + "تخفیف"
                activity.findViewById<TextView>(R.id.tv_detail_couponText).text =
                    "با ارائه این کوپن می توانید از " + activity.data.discount.toString() + " درصد تخفیف کاربران روشنا برخوردار شوید."
                activity.findViewById<ConstraintLayout>(R.id.cl_detail_coupon).setOnClickListener(
                    SpecialProfileDetailVoucherListener(this))
            }
            activity.findViewById<TextView>(R.id.tv_detail_description).text =
                activity.data.description
            activity.findViewById<AppCompatRatingBar>(R.id.rb_detail).rating =
                activity.data.ratings
            Glide.with(activity.applicationContext).load(activity.data.image)
                .into(activity.findViewById<ImageView>(R.id.iv_detail_photo))
            activity.findViewById<TextView>(R.id.tv_detail_address).text = activity.data.address
            // Landline numbers come first, then mobile numbers, in one list shared by the number
            // list, the call button and the share button; phone [a] and mobile [b, c] give [a, b,
            // c].
            val numbers = ArrayList<String>()
            numbers.addAll(activity.data.phone)
            numbers.addAll(activity.data.mobile)
            activity.findViewById<RecyclerView>(R.id.rv_detail_numbers).layoutManager =
                LinearLayoutManager(
                    activity,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            activity.findViewById<RecyclerView>(R.id.rv_detail_numbers).adapter =
                PhonesAdapter(activity, numbers)
            activity.findViewById<ConstraintLayout>(R.id.cl_detail_call).setOnClickListener(
                SpecialProfileDetailCallListener(this, numbers)
            )
            activity.findViewById<ConstraintLayout>(R.id.cl_detail_reserve).setOnClickListener(
                SpecialProfileDetailQuestionListener(this)
            )

            activity.findViewById<FloatingActionButton>(R.id.fab_detail_share).setOnClickListener(
                SpecialProfileDetailShareListener(this, numbers)
            )


            // With an empty video gallery this list gets no layout manager or adapter and no other
            // view is hidden.
            if (activity.data.videoGallery.isNotEmpty()) {
                activity.findViewById<RecyclerView>(R.id.rv_detail_relatedVideos).layoutManager =
                    LinearLayoutManager(
                        activity,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                activity.findViewById<RecyclerView>(R.id.rv_detail_relatedVideos).adapter =
                    RelatedVideoAdapter(
                        activity,
                        activity.data.videoGallery
                    )
            }


            // Amenities are laid out two per row; with none, only the text view iranSansTextView13
            // is hidden and the empty list is left as it is.
            if (activity.data.amenities.isNotEmpty()) {
                activity.findViewById<RecyclerView>(R.id.rv_detail_emkanat).layoutManager =
                    GridLayoutManager(activity, 2)
                activity.findViewById<RecyclerView>(R.id.rv_detail_emkanat).adapter =
                    EmkanatAdapter(
                        activity,
                        activity.data.amenities
                    )
            } else {
                activity.findViewById<TextView>(R.id.iranSansTextView13).visibility =
                    View.GONE
            }



            // Only null hides the working-hours list, its text view and its icon; an empty list
            // still gets an adapter. The cast requires the value to be an ArrayList at runtime, or
            // it throws ClassCastException.
            if (activity.data.workingHours != null) {
                activity.findViewById<RecyclerView>(R.id.rv_detail_workTimes).layoutManager =
                    LinearLayoutManager(
                        activity,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                activity.findViewById<RecyclerView>(R.id.rv_detail_workTimes).adapter =
                    WorkTimesAdapter(
                        activity,
                        activity.data.workingHours as ArrayList<WorkingHourModel>
                    )
            } else {
                activity.findViewById<RecyclerView>(R.id.rv_detail_workTimes).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.iranSansTextView).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.iv_detail_worksTimes).visibility = View.GONE
            }


            // The map is set up only when the model says it has one and the layout actually holds
            // the map fragment; getMapAsync later calls back into the activity once the map is
            // ready. Otherwise the whole map card is hidden.
            if (activity.data.hasMap && activity.supportFragmentManager.findFragmentById(R.id.map) != null) {
                val mapFragment =
                    activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
                mapFragment.getMapAsync(activity)
            } else {
                activity.findViewById<ConstraintLayout>(R.id.cl_detail_map).visibility = View.GONE
            }


            // Each of the four link icons is hidden only when its field is null; any non-null
            // value leaves it shown.
            if (null == activity.data.instagram) {
                activity.findViewById<ImageView>(R.id.iv_detail_instagram).visibility =
                    View.GONE
            }
            if (null == activity.data.telegram) {
                activity.findViewById<ImageView>(R.id.iv_detail_telegram).visibility =
                    View.GONE
            }
            if (null == activity.data.website) {
                activity.findViewById<ImageView>(R.id.iv_detail_website).visibility =
                    View.GONE
            }
            if (null == activity.data.catalog) {
                activity.findViewById<ImageView>(R.id.iv_detail_catalog).visibility =
                    View.GONE
            }

            // Visibility follows the hasGallery flag, not the size of photoGallery; without the
            // flag both the pager and its page indicator are hidden.
            if (activity.data.hasGallery) {
                activity.findViewById<ViewPager>(R.id.vp_detail_photoGallery).adapter =
                    SimpleSliderAdapter(
                        activity,
                        activity.data.photoGallery,
                        false
                    )
            } else {
                activity.findViewById<ViewPager>(R.id.vp_detail_photoGallery).visibility =
                    View.GONE
                activity.findViewById<PageIndicatorView>(R.id.indicator_detail_photoGallery).visibility =
                    View.GONE
            }

            // Turned off on all four lists whatever happened above, including lists that were
            // hidden or left without an adapter.
            activity.findViewById<RecyclerView>(R.id.rv_detail_relatedVideos).isNestedScrollingEnabled =
                false
            activity.findViewById<RecyclerView>(R.id.rv_detail_numbers).isNestedScrollingEnabled =
                false
            activity.findViewById<RecyclerView>(R.id.rv_detail_emkanat).isNestedScrollingEnabled =
                false
            activity.findViewById<RecyclerView>(R.id.rv_detail_workTimes).isNestedScrollingEnabled =
                false



            //get comments
            activity.getComments(false)

            //get questions
            activity.getQuestions(false)
        } else return onFailure(call, HttpException(response))

        // Reached only on success, because the failure branch returns early; the overlay is
        // removed and the share button shown only after every section was bound, so an exception
        // while binding leaves the overlay in place.
        activity.setGone(activity.findViewById<ConstraintLayout>(R.id.cl_loading))
        activity.setVisible(activity.findViewById<FloatingActionButton>(R.id.fab_detail_share))

    }

    /**
     * Called by Retrofit for network errors and by onResponse for unsuccessful or empty replies; t
     * is not inspected, so every cause looks the same on screen. The loading overlay stays visible
     * and only its refresh icon is shown, with a listener built on this callback.
     */
    override fun onFailure(call: Call<AdModel>, t: Throwable) {
        activity.setVisible(activity.findViewById<ImageView>(R.id.iiv_loading_refresh))
        activity.findViewById<ImageView>(R.id.iiv_loading_refresh).setOnClickListener(
            SpecialProfileDetailRetryListener(this))
    }
}
