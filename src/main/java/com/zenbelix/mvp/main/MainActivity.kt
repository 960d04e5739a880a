/*
 * Runs the app's main screen: a splash overlay, a four-tab bottom bar over the `vp_main` view
 * pager, and dialogs for updates, rating and maintenance. `onCreate` builds a `MainPresenterImp`,
 * and the presenter drives the screen by calling back into the `MainView` methods here, such as
 * `setFragments`, the splash hiding and the dialogs. The tab buttons map in reverse onto pager
 * pages, so tab 0 shows page 3 and tab 3 shows page 0. Most callbacks that touch views wrap their
 * work in `runOnUiThread`, so they run on the main thread whichever thread calls them.
 */
package com.zenbelix.mvp.main

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zenbelix.R
import com.zenbelix.adapter.MainViewPagerAdapter
import com.zenbelix.clinic.detail.SpecialProfileActivity
import com.zenbelix.mvp.base.BaseActivity
import com.zenbelix.mvp.magazine_detail.MagazineDetailActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_rate.*
import kotlinx.android.synthetic.main.dialog_update_force.*
import kotlinx.android.synthetic.main.dialog_update_soft.*

class MainActivity : BaseActivity(), MainView {
    // Assigned in `onCreate`. The pause, back and retry paths all reach it, so it must be created
    // there before any of them run.
    private lateinit var presenter: MainPresenter

    // Built on the first `rateApp` call and reused after that. The `isInitialized` check decides
    // between creating the dialog and reshowing it.
    private lateinit var rateDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // The activity is passed for both of the first two constructor parameters.
        presenter = MainPresenterImp(this, this, MainModelImp())
        // The launch intent goes to the presenter. The no-network retry in `onFailure` repeats
        // this same call.
        presenter.onCreate(intent)


        //splash screen
        GlideApp
            .with(this)
            .load(R.drawable.logo_zenbelix)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(iv_splash_logo)


        //VERSION
        tv_splash_appVersion.text = "شماره نسخه : 3.0.2"


        val typedValue = TypedValue()
        // Resolves the theme's `attr_textColor`. Its `resourceId` supplies the label color for
        // unselected tabs below.
        theme.resolveAttribute(R.attr.attr_textColor, typedValue, true)

        // Icons
        if (Setting.isAdviceActive())
        {
            // `Setting.isAdviceActive` picks the icon and label of the third tab. Its click
            // handler is the same in both cases and always opens page 1.
            GlideApp
                .with(this)
                .load(R.drawable.ic_main_advice)
                .into(iv_main_tab2)

            tv_main_tab2.text = "مشاوره"
        }
        else
        {
            GlideApp
                .with(this)
                .load(R.drawable.ic_main_calendar)
                .into(iv_main_tab2)

            tv_main_tab2.text = "هفته‌های بارداری"
        }

        // `selectedColor` marks the active tab's label and icon. Inactive labels use the theme
        // color, and inactive icons use a separate tint.
        val selectedColor = ContextCompat.getColor(this, R.color.blue_zenbelix)
        val unselectedColor = ContextCompat.getColor(this, typedValue.resourceId)
        val unselectedIcColor = ContextCompat.getColor(this, R.color.unselected_cat_ic)
        // navigation listener
        cl_main_tab0.setOnClickListener {

            AppController.sendToFirebaseAnalytics("bottom_tab_magazine")

            // Tab 0 opens page 3, which is also the page `setFragments` starts on.
            vp_main.currentItem = 3


            // Each listener colors its own label and icon as selected and the other three as
            // unselected. Adding or removing a tab means editing all four listeners.
            tv_main_tab0.setTextColor(selectedColor)
            tv_main_tab1.setTextColor(unselectedColor)
            tv_main_tab2.setTextColor(unselectedColor)
            tv_main_tab3.setTextColor(unselectedColor)

            iv_main_tab0.setColorFilter(selectedColor)
            iv_main_tab1.setColorFilter(unselectedIcColor)
            iv_main_tab2.setColorFilter(unselectedIcColor)
            iv_main_tab3.setColorFilter(unselectedIcColor)

        }
        // Tabs 1 to 3 also call `closeTutorial`. Tab 0 does not.
        cl_main_tab1.setOnClickListener {
            AppController.sendToFirebaseAnalytics("bottom_tab_clinic")
            vp_main.currentItem = 2

            tv_main_tab1.setTextColor(selectedColor)
            tv_main_tab0.setTextColor(unselectedColor)
            tv_main_tab2.setTextColor(unselectedColor)
            tv_main_tab3.setTextColor(unselectedColor)

            iv_main_tab1.setColorFilter(selectedColor)
            iv_main_tab0.setColorFilter(unselectedIcColor)
            iv_main_tab2.setColorFilter(unselectedIcColor)
            iv_main_tab3.setColorFilter(unselectedIcColor)

            // clinic tutorial
            closeTutorial()
        }
        cl_main_tab2.setOnClickListener {
            AppController.sendToFirebaseAnalytics("bottom_tab_advice_or_weeks")
            vp_main.currentItem = 1

            tv_main_tab2.setTextColor(selectedColor)
            tv_main_tab1.setTextColor(unselectedColor)
            tv_main_tab0.setTextColor(unselectedColor)
            tv_main_tab3.setTextColor(unselectedColor)

            iv_main_tab2.setColorFilter(selectedColor)
            iv_main_tab0.setColorFilter(unselectedIcColor)
            iv_main_tab1.setColorFilter(unselectedIcColor)
            iv_main_tab3.setColorFilter(unselectedIcColor)
            //advise tutorial
            closeTutorial()
        }
        cl_main_tab3.setOnClickListener {
            AppController.sendToFirebaseAnalytics("bottom_tab_tools")
            vp_main.currentItem = 0

            tv_main_tab3.setTextColor(selectedColor)
            tv_main_tab0.setTextColor(unselectedColor)
            tv_main_tab1.setTextColor(unselectedColor)
            tv_main_tab2.setTextColor(unselectedColor)

            iv_main_tab3.setColorFilter(selectedColor)
            iv_main_tab0.setColorFilter(unselectedIcColor)
            iv_main_tab1.setColorFilter(unselectedIcColor)
            iv_main_tab2.setColorFilter(unselectedIcColor)
           closeTutorial()
        }
    }


    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }
    override fun startTutorial(viewId:Int,stringId:Int) {
        // Resolves the view id and string id, then anchors the tutorial above that view with
        // `Gravity.TOP`.
        showTutorial(findViewById(viewId),resources.getString(stringId),Gravity.TOP)
    }


    override fun onResume() {
        // When `Setting` reports a recreate, `recreate()` is called before `super.onResume`. The
        // activity is rebuilt through `onCreate`, which creates a new presenter and new listeners.
        if (Setting.isRecreated())
            recreate()


        super.onResume()
    }

    override fun setFragments(adapter: MainViewPagerAdapter) = runOnUiThread {
        vp_main.adapter = adapter
        // The pager opens on page 3, which matches tab 0.
        vp_main.currentItem = 3
    }

    override fun onBackPressed() {
        // `super.onBackPressed` is not called. Leaving or staying on back is decided entirely by
        // the presenter.
        presenter.onBackPressed()
    }

    override fun setSplashGone() {
        // Goes through the base `setGone` helper. `setSplashGoneSoon` below sets `GONE` directly
        // instead.
        setGone(splash)
    }

    override fun setSplashGoneSoon() {
        splash.visibility = View.GONE
    }
    override fun showForceUpdateDialog() = runOnUiThread {


        Dialog(this).apply {
            setContentView(R.layout.dialog_update_force)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Not cancelable, so back presses and outside touches leave it open. Its only button
            // launches the update and does not dismiss the dialog.
            setCancelable(false)
            bt_update_force.setOnClickListener {
                startUpdate()
            }

            show()
        }
    }

    override fun showSoftUpdateDialog() = runOnUiThread {
        Dialog(this).apply {
            setContentView(R.layout.dialog_update_soft)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // This dialog stays cancelable. Either "yes" starts the update without closing it, or
            // "no" dismisses it.
            bt_update_yes.setOnClickListener {
               startUpdate()
            }
            bt_update_no.setOnClickListener {
                dismiss()
            }

            show()
        }
    }

    override fun onFailure() {
        // Swaps the splash logo and `textView7` for the no-network panel. Tapping the panel hides
        // it, shows the logo again and reruns `presenter.onCreate` with the same intent.
        setGone(iv_splash_logo)
        setGone(textView7)

        setVisible(cl_splash_noNetwork)

        cl_splash_noNetwork.setOnClickListener {
            setGone(cl_splash_noNetwork)

            setVisible(iv_splash_logo)

            presenter.onCreate(intent)
        }

    }


    internal fun startUpdate() {
        // Tries `Setting`'s market intent first. If `startActivity` throws, for example because no
        // app handles the intent, it opens the market URL with `ACTION_VIEW`. If that also fails,
        // a toast asks the user to update from the store they installed from.
        try {
            startActivity(Setting.getMarketIntent(packageName))
        } catch (err: Exception) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Setting.getMarketUrl(packageName))))
            } catch (err2: Exception) {
                toast("لطفا اپلیکیشن را از مارکتی که دریافت کرده اید بروزرسانی نمایید.")
            }
        }
    }

    override fun showNotificationPost(isClinic: Boolean, notifyId: String?) {

        // `isClinic` selects `SpecialProfileActivity` or `MagazineDetailActivity`. `notifyId` goes
        // under the `NOT_ID` extra and may be null.
        startActivity(Intent(this, if (isClinic) SpecialProfileActivity::class.java else MagazineDetailActivity::class.java)
                .putExtra("NOT_ID", notifyId))
    }


    override fun rateApp() {
        // Logged on every call, even when the activity is finishing and nothing is shown.
        AppController.sendToFirebaseAnalytics("rate_show")
        runOnUiThread {
            // A finishing activity cannot host a new dialog window, so the dialog is skipped.
            if (isFinishing) return@runOnUiThread
            if (::rateDialog.isInitialized) {
                rateDialog.show()
                return@runOnUiThread
            }

            Dialog(this).apply {
                // Android requires window features to be requested before `setContentView`. Moving
                // this call later throws at runtime.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.dialog_rate)
                // Sets full width with height wrapping the content. This must come after
                // `setContentView`.
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                tv_rate_cancel.setOnClickListener {
                    AppController.sendToFirebaseAnalytics("rate_dismiss")
                    dismiss()
                }

                cl_rate_ok.setOnClickListener {
                    AppController.sendToFirebaseAnalytics("rate_submit")
                    // Marked as rated before the store launch is attempted, so the flag is set
                    // even when both launches fail.
                    Setting.setRated()

                    try {
                        startActivity(Setting.getMarketRatingIntent(packageName))
                    } catch (err: Exception) {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Setting.getMarketUrl(packageName))))

                        } catch (err: Exception) {
                        }
                    }
                    // Dismissed whether or not the market opened.
                    dismiss()
                }
                show()

                // Cached only after the first successful build, so later calls just reshow it.
                rateDialog = this

            }
        }
    }
    override fun showIsMaintenanceDialog() = runOnUiThread {
        Dialog(this).apply {
            setContentView(R.layout.dialog_in_maintence)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Leaving the maintenance dialog in any way ends the activity. The button calls
            // `finish`, and the dismiss listener calls it too.
            setCancelable(false)

            findViewById<TextView>(R.id.bt_ok).setOnClickListener {
                finish()
            }
            setOnDismissListener {
                finish()
            }
            show()
        }

    }

}
