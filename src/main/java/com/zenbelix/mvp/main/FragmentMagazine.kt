/*
 * Shows a two-column grid of categories taken from Setting.getIrCatList(), under a toolbar with
 * settings, week-to-week, favorites and search buttons and a search bar that opens on demand.
 * Search text, whether typed or returned by speech recognition under request code 1, goes through
 * actionSearch, which hides the keyboard and opens SearchActivity with the keyword. While the
 * settings tip has not been learned, a delayed TourGuide tooltip points at the settings button; it
 * is kept in tutorial so that the settings click can dismiss it. The inflated root is cached in
 * mView, so views, listeners and the adapter are set up once per fragment instance.
 */
package com.zenbelix.mvp.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.adapter.MagazineCatsAdapter
import com.zenbelix.mvp.base.BaseFragment
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.mvp.more.MoreActivity
import com.zenbelix.mvp.more.WeekToWeekActivity
import com.zenbelix.mvp.search.SearchActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.Setting

import tourguide.tourguide.TourGuide

class FragmentMagazine : BaseFragment() {

    private lateinit var rvCats: RecyclerView
    private lateinit var etSearch: EditText
    private lateinit var ivWeeks: ImageView
    internal lateinit var ivMore: ImageView
    private lateinit var ivSearch: ImageView
    private lateinit var ivFav: ImageView
    private lateinit var clSearch: ConstraintLayout

    /**
     * Inflated root kept between onCreateView calls; every lateinit view field is read from it
     * during the first call only.
     */
    private var mView: View? = null

    /**
     * Null until showTutorial runs; the settings click calls cleanUp on it before opening
     * MoreActivity.
     */
    private var tutorial: TourGuide? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning the cached view keeps the existing listeners and adapter, so the setup below
        // runs once per instance.
        if (mView != null) return mView

        mView = inflater.inflate(R.layout.fragment_magazine, container, false)

        rvCats = mView!!.findViewById(R.id.rv_main_magazines)

        ivMore = mView!!.findViewById(R.id.iv_toolbar_more)
        ivWeeks = mView!!.findViewById(R.id.iv_toolbar_weekToWeek)
        ivSearch = mView!!.findViewById(R.id.iv_toolbar_search)
        clSearch = mView!!.findViewById(R.id.search_layout)
        etSearch = mView!!.findViewById(R.id.et_toolbar_search)
        ivFav = mView!!.findViewById(R.id.iiv_toolbar_fav)

        // The week-to-week button stays hidden unless the advice setting is on.
        if (!Setting.isAdviceActive()) ivWeeks.visibility = View.GONE

        ivMore.setOnClickListener {
            AppController.sendToFirebaseAnalytics("toolbar_main_setting")
            if (tutorial != null) tutorial!!.cleanUp()
            startActivity(Intent(mActivity, MoreActivity::class.java))
        }
        ivWeeks.setOnClickListener {
            AppController.sendToFirebaseAnalytics("toolbar_week_to_week")
            startActivity(Intent(mActivity, WeekToWeekActivity::class.java))

        }
        rvCats.setHasFixedSize(true)
        rvCats.layoutManager = GridLayoutManager(mActivity, 2)
        // The adapter gets the category list as read when the view is first built; later changes
        // to the setting are not picked up through this call.
        rvCats.adapter = MagazineCatsAdapter(mActivity, Setting.getIrCatList())
        ViewCompat.setNestedScrollingEnabled(rvCats, false)

        // Tutorial
        if (!Setting.isSettingLearned()) {
            // The tip appears 3000 ms later, by which time the fragment may be detached. isAdded
            // and activity are checked first, so setSettingLearned runs only when the tip is
            // actually shown, and a detached fragment shows it again on a later creation.
            Handler().postDelayed({
                if (isAdded && activity != null) {
                    mActivity.runOnUiThread {
                        val tooltipText: String = resources.getString(R.string.tutorial_setting)
                        showTutorial(ivMore, tooltipText, Gravity.BOTTOM)
                    }
                    Setting.setSettingLearned()
                }
            }, 3000)
        }

        ivFav.setOnClickListener {
            startActivity(Intent(requireActivity(), FavsActivity::class.java))

        }

        mView!!.findViewById<ImageView>(R.id.iv_toolbar_search).setOnClickListener {
            AppController.sendToFirebaseAnalytics("toolbar_magazine_main_search")

            // Opening the search bar focuses the field and forces the soft keyboard up.
            setVisible(clSearch)
            etSearch.requestFocus()
            val inputMethodManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
        // Back hides the bar, clears the text and hides the keyboard using the search field's
        // window token.
        mView!!.findViewById<ImageView>(R.id.iv_toolbar_back).setOnClickListener {
            setGone(clSearch)
            etSearch.setText("")
            val im = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(
                view!!.findViewById<EditText>(R.id.et_toolbar_search).windowToken,
                0
            )
        }
        mView!!.findViewById<ImageView>(R.id.ivSearch).setOnClickListener { actionSearch() }

        mView!!.findViewById<ImageView>(R.id.imgSpeak).setOnClickListener {
            displaySpeechRecognizer()
        }
        // Only the keyboard's search action is consumed (true). Other actions return false so the
        // default handling still runs.
        etSearch.setOnEditorActionListener(TextView.OnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                actionSearch()
                return@OnEditorActionListener true
            }
            false
        })
         return mView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the one used by displaySpeechRecognizer; only its successful result
        // with data is handled. The first recognized phrase is used: clearing the field and then
        // appending the phrase leaves it as the only text, with the cursor at its end.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val typedWords = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            val word = typedWords?.get(0)
            etSearch.setText("")

            etSearch.append(word)

            actionSearch()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun actionSearch() {
        // Does nothing when the field is empty, so a blank search never opens SearchActivity.
        if (etSearch.text.isEmpty()) return
        val inputManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(etSearch.windowToken, 0)

        // The typed text goes in the KEYWORD extra, and SID is sent as the string 0.
        mActivity.startActivity(
            Intent(
                mActivity,
                SearchActivity::class.java
            ).putExtra("KEYWORD", etSearch.text.toString()).putExtra("SID", "0")
        )
    }

    private fun displaySpeechRecognizer() {
        try {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            // Asks the recognizer for the language tag fa and shows the given prompt; the result
            // comes back to onActivityResult with request code 1.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa")

            val hint = "به دنبال چه هستید؟"
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, hint)
            startActivityForResult(intent, 1)
        } catch (e: ActivityNotFoundException) {
            // if there isnt an activity offers speech handling
        }
    }

    /**
     * Builds a TourGuide anchored to the given view with the given text and gravity and stores it
     * in tutorial. A click on the tooltip or on the overlay calls cleanUp on that same guide.
     */
    internal fun showTutorial(view: View?, text: String?, gravity: Int) {
        tutorial = TourGuide.create(mActivity) {
            pointer {
                color { ContextCompat.getColor(mActivity, R.color.shadow_white) }
            }
            toolTip {
                description { text }
                gravity { gravity }
                textColor { Color.parseColor("#ffffff") }
                setOnClickListener(View.OnClickListener {
                    this@create.cleanUp()
                })
            }
            overlay {
                backgroundColor { Color.parseColor("#9A000000") }
                // dismiss the tutorial on overlay click
                onClickListener {
                    View.OnClickListener {
                        this@create.cleanUp()
                    }
                }
            }
        }.playOn(view)
    }
}
