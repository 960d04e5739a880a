/*
 * Base activity that picks its theme from stored settings before creation, polls an API for a
 * bottom banner and shows it in an image view, and offers fade, toast and tutorial-tooltip
 * helpers. Banner polling uses the timer held by Setting: getBanner starts it and onPause calls
 * Setting.stopTimer. Each fetch loads the image into ivBanner and replaces its click handler.
 * getBanner must run after the layout containing iv_banner is set, because it looks that view up
 * and every later fetch writes into it.
 */
package com.zenbelix.mvp.base

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zenbelix.R
import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import com.zenbelix.data.model.BannerModel
import com.zenbelix.tools.AppController
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting

import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tourguide.tourguide.TourGuide

open class BaseActivity : AppCompatActivity() {
    private var tutorial: TourGuide? = null
    lateinit var ivBanner: AppCompatImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        // With auto theme on, day mode is recomputed from the current time on every create, so the
        // style below follows the clock.
        if (Setting.isAutoTheme()) Setting.setDayMode(Setting.isNowDay())
        // The font prefix picks the family and day mode picks light or dark; any font not starting
        // with "iransans" gets the Iranyekan styles.
        if (Setting.getFontName().startsWith("iransans")) {
            if (Setting.isDayMode()) setTheme(R.style.LightIransans)
            else setTheme(R.style.DarkIransans)
        } else {
            if (Setting.isDayMode()) setTheme(R.style.LightIranyekan)
            else setTheme(R.style.DarkIranyekan)
        }
        // setTheme runs before super.onCreate so the chosen style applies to the views inflated
        // afterwards.
        super.onCreate(savedInstanceState)
    }

    /**
     * Does nothing when the bottom banner is hidden; otherwise the first fetch comes after 100 ms
     * and then one every 19000 ms.
     */
    fun getBanner(){
        if(!Setting.getBottomBannerVisibility()) return
        ivBanner = findViewById(R.id.iv_banner)
        Setting.getBannerTimer().scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                getBannerFromService()
            }
        }, 100, 19000)

    }
    private fun getBannerFromService(){
        // Shared by every click on the banner; stays null for unknown banner types
        var intent: Intent? = null
        val apiService = ApiClient.getClient()!!.create(ApiService::class.java)
        val call = apiService.getBottomBanner()
        call.enqueue(object : Callback<BannerModel> {
            override fun onResponse(
                call: Call<BannerModel>,
                response: Response<BannerModel>
            ) {
                val model = response.body()
                // A missing body or image skips this round and leaves the previous image and click
                // handler in place.
                if (model?.image == null) return
                GlideApp.with(applicationContext)
                    .load(model.image)
                    .transition(DrawableTransitionOptions.withCrossFade(1000))
                    .into(ivBanner)
                AppController.sendToFirebaseAnalytics("BANNER_VIEW")
                val type = model.type
                // The handler is replaced on each successful fetch, so a click uses the type and
                // website of the latest response.
                ivBanner.setOnClickListener { view ->
                    AppController.sendToFirebaseAnalytics("BANNER_CLICK")
                    // Types 1 and 2 append website to a fixed base address; type 3 treats website
                    // as the full URI.
                    when (type) {
                        1 -> intent = Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://portal.example/fa/news/" + model.website))
                        2 -> intent = Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://clinic.portal.example/ad/" + model.website))
                        3 -> intent = Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(model.website))
                    }
                    // For any type other than 1 to 3 intent is still null, and that exception is
                    // swallowed along with any from startActivity, so the click has no effect.
                    try {
                        startActivity(intent!!)
                    } catch (e: Exception) {
                    }
                }
            }

            // A failed request is only logged; the next timer tick tries again.
            override fun onFailure(call: Call<BannerModel>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Posted to the UI thread so timer or network threads can call it; the view becomes GONE only
     * after the fade ends.
     */
    fun setGone(view: View) {
        runOnUiThread {
            view.animate()
                .alpha(0f)
                .setDuration(Setting.animationDuration)
                .withEndAction {
                    view.visibility = View.GONE
                }
        }
    }

    fun setVisible(view: View) {
        runOnUiThread {
            // Alpha is reset to 0 so the fade always starts from transparent, even for a view that
            // is already showing.
            view.alpha = 0f
            view.animate()
                .alpha(1f)
                .setDuration(Setting.animationDuration)
                .withStartAction {
                    view.visibility = View.VISIBLE
                }
        }
    }

    /**
     * The same fades in extension form, for view.setGone() / view.setVisible().
     */
    @JvmName("setGoneExt")
    fun View.setGone() = setGone(this)

    @JvmName("setVisibleExt")
    fun View.setVisible() = setVisible(this)

    fun toast(toast: String) {
        Toast.makeText(this, toast, Toast.LENGTH_LONG).show()
    }

    /**
     * Banner polling is tied to the foreground; nothing here restarts it, so getBanner has to be
     * called again.
     */
    override fun onPause() {
        super.onPause()
        Setting.stopTimer()
    }

    /**
     * Tapping the tooltip or the overlay removes the guide; the stored reference is what
     * closeTutorial cleans up, and each call overwrites it.
     */
    fun showTutorial(view: View, text: String, gravity: Int) {
        tutorial = TourGuide.create(this) {
            pointer {
                color {
                    ContextCompat.getColor(
                        this@BaseActivity,
                        R.color.shadow_white
                    )
                }
            }
            toolTip {
                description { text }
                gravity { gravity }
                textColor { Color.parseColor("#ffffff") }
                setOnClickListener { this@create.cleanUp() }
            }
            overlay {
                backgroundColor { Color.parseColor("#9A000000") }
                onClickListener { View.OnClickListener { this@create.cleanUp() } }
            }
        }.playOn(view)
    }

    /**
     * Does nothing if no tutorial has been shown.
     */
    fun closeTutorial() {
        if (tutorial != null) {
            tutorial!!.cleanUp()
        }
    }
}
