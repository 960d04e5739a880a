/*
 * Shows a news list for one service, optionally narrowed to a sub-category, and lets the user
 * search by typing or by speech. The activity is the view for a presenter built in onCreate. The
 * presenter calls back into setNewsList, updateNewsList, getNewsListFailed and showSubCatsDialog,
 * and each of these moves view work onto the UI thread. getNewsList fades the list out, drops its
 * adapter and asks the presenter for the first page using the current sortType and catId, so those
 * fields must be set before it is called. Back navigation first returns from a sub-category to the
 * top level (catId "0") and only after that closes the activity.
 */
package com.zenbelix.mvp.magazine_list

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.adapter.NewsAdapter
import com.zenbelix.adapter.SubCatsAdapter
import com.zenbelix.data.model.IrCatsChildModel
import com.zenbelix.data.model.news.NewsItemModel
import com.zenbelix.mvp.base.BaseActivity
import com.zenbelix.mvp.search.SearchActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.Setting

import im.ene.toro.PlayerSelector

import kotlinx.android.synthetic.main.activity_magazine_list.*

class MagazineListActivity : BaseActivity(), MagazineListView {
    // A null or "0" value means top level: getNewsList then hides the sub-category button and lets
    // the presenter set the title. Any other value shows the button and uses the title field. The
    // value is passed to both the presenter and NewsAdapter.
    var catId: String? = null
    // Reset to false whenever the list goes back to the top level.
    var isSubCat = false
    private lateinit var presenter: MagazineListPresenter
    // getNewsList updates this only when it is given a non-null id. Refresh, retry and search
    // force-unwrap it, so an earlier getNewsList call must have set it before those actions run.
    var serviceId: String? = null
    // Built on the first showSubCatsDialog call and then reused. Later calls only show it again,
    // so its adapter keeps the list that was passed the first time.
    internal var subCatDialog: Dialog? = null

    // Shown in the toolbar while a sub-category is active; at the top level the presenter supplies
    // the title.
    var title: String? = null
    // Reset to MOST_NEWS on return to the top level. It is read when the fade in getNewsList ends,
    // not when that method is called.
    var sortType = Setting.SortType.MOST_NEWS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine_list)

        srl_main.setColorSchemeResources(R.color.purple)
        srl_main.setProgressBackgroundColorSchemeResource(R.color.white)

        // The presenter is assigned before presenter.onCreate(intent), because that call hands it
        // the launch intent and it may call back into this view.
        presenter = MagazineListPresenterImp(this, MagazineListModelImp())
        presenter.onCreate(intent)

        srl_main.setOnRefreshListener {

            // The reload is posted to the list's queue, and true keeps the full-screen progress
            // view hidden. The swipe spinner itself is cleared in setNewsList.
            rv_main_news.post { getNewsList(serviceId!!, true) }
        }

        iv_magazineList_back.setOnClickListener {

            // A visible sub-category button is how the activity tells that a sub-category is
            // active. In that case back resets to the top level instead of closing, the same as in
            // onBackPressed.
            if (iv_magazineList_cats.visibility == View.VISIBLE) {

                isSubCat = false
                sortType = Setting.SortType.MOST_NEWS
                catId = "0"

                // Passing null keeps the stored serviceId.
                getNewsList(null)
            } else {

                finish()
            }
        }

        iv_magazineList_cats.setOnClickListener {

            AppController.sendToFirebaseAnalytics("toolbar_magazine_list_sub_categories")

            presenter.showSubCatsDialog()
        }

        iv_magazineList_search.setOnClickListener {

            AppController.sendToFirebaseAnalytics("toolbar_magazine_list_search")

            setVisible(search_layout)
            et_toolbar_search.requestFocus()

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Forces the soft keyboard open so typing can start right away.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        iv_search_cancel.setOnClickListener {

            setGone(search_layout)
            // Cleared so the search bar is empty the next time it opens.
            et_toolbar_search.setText("")

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(et_toolbar_search.windowToken, 0)
        }

        iv_search_go.setOnClickListener { actionSearch() }

        iv_search_speech.setOnClickListener { displaySpeechRecognizer() }

        // Returning true consumes the keyboard's search action; any other action returns false so
        // default handling continues.
        et_toolbar_search.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                actionSearch()

                true

            } else false
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Request code 1 matches the one used in displaySpeechRecognizer.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {

            val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

            // The first result replaces the text. Calling setText("") and then append leaves the
            // cursor at the end of the spoken words.
            et_toolbar_search.setText("")
            et_toolbar_search.append(result!![0])

            actionSearch()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun actionSearch() {

        // Empty input opens nothing and leaves the keyboard up.
        if (et_toolbar_search.text.isEmpty()) return

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(et_toolbar_search.windowToken, 0)

        val searchIntent = Intent(this, SearchActivity::class.java)
        searchIntent.putExtra("KEYWORD", et_toolbar_search.text.toString())
        // The keyword and the current serviceId go to SearchActivity under "KEYWORD" and "SID".
        startActivity(searchIntent.putExtra("SID", serviceId!!))
    }

    private fun displaySpeechRecognizer() {

        try {

            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)

            // Asks for recognition in Persian ("fa") and shows the given prompt in the
            // recognizer's UI.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa")
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "به دنبال چه هستید؟")

            startActivityForResult(intent, 1)

        } catch (e: ActivityNotFoundException) {
            // No speech recognizer installed; ignore the request
        }
    }

    override fun showSubCatsDialog(subCatList: ArrayList<IrCatsChildModel>) {

        runOnUiThread {

            // An existing dialog is only shown again; its contents are not rebuilt.
            if (subCatDialog != null) {

                subCatDialog!!.show()
            } else {

                subCatDialog = Dialog(this)
                subCatDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                subCatDialog!!.setContentView(R.layout.dialog_magazine_sub_cats)
                // A transparent background, full width and top gravity make the dialog read as a
                // panel hanging from the toolbar.
                subCatDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                subCatDialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                subCatDialog!!.window?.setGravity(Gravity.TOP)

                val recyclerView = subCatDialog!!.findViewById<RecyclerView>(R.id.rv_dialog_subCats)
                recyclerView.layoutManager = GridLayoutManager(this, 2)
                recyclerView.adapter = SubCatsAdapter(subCatList, this)

                subCatDialog!!.show()
            }
        }
    }

    override fun setPageTitle(title: String) {

        tv_magazineList_title.text = title
    }

    // Builds a fresh adapter on each call. An empty newsList marks the list as ended from the
    // start. catId comes from the activity field, while serviceId and sortType come from the
    // presenter.
    override fun setNewsList(
        newsList: ArrayList<NewsItemModel>,
        serviceId: String,
        sortType: Setting.SortType,
        url: String,
        subCatList: ArrayList<IrCatsChildModel>
    ) {

        runOnUiThread {

            val newsAdapter = NewsAdapter(
                this,
                newsList,
                presenter,
                serviceId, catId,
                sortType,
                newsList.size == 0,
                false,
                Setting.getFontSize(),
                url,
                subCatList
            )

            // PlayerSelector.NONE tells the toro container not to pick any item for automatic
            // playback.
            rv_main_news.setPlayerSelector(PlayerSelector.NONE)
            rv_main_news.layoutManager = LinearLayoutManager(this)
            rv_main_news.adapter = newsAdapter
            // Fades the list back in, undoing the fade to 0 started in getNewsList.
            rv_main_news.animate().alpha(1f).duration = Setting.animationDuration
            srl_main.isRefreshing = false
            setGone(progress_main_loading)
            rv_main_news.isNestedScrollingEnabled = false
        }
    }

    // Appends a further page to the current adapter and stores the url passed with it. An empty
    // page marks the list as ended. If no adapter is set, the page is dropped.
    override fun updateNewsList(newsList: ArrayList<NewsItemModel>, url: String) {

        runOnUiThread {

            if (rv_main_news.adapter != null) {

                val adapter = rv_main_news.adapter as NewsAdapter

                adapter.list.addAll(newsList)
                adapter.isEnded = newsList.size == 0
                adapter.url = url
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun getNewsListFailed() {

        // A visible full-screen progress view means the first page failed, so the retry icon takes
        // its place and a tap reloads for the stored serviceId. Otherwise a later page failed, and
        // the adapter is flagged so the list itself shows the failure.
        if (progress_main_loading.visibility == View.VISIBLE) {

            setGone(progress_main_loading)
            setVisible(iv_main_refresh)

            runOnUiThread {

                iv_main_refresh.setOnClickListener {

                    setGone(iv_main_refresh)
                    setVisible(progress_main_loading)

                    getNewsList(serviceId!!)
                }
            }
        } else {

            if (rv_main_news.adapter != null) {

                runOnUiThread {

                    val adapter = rv_main_news.adapter as NewsAdapter

                    adapter.getNewListFail = true
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    // When isPullToRefresh is true, the full-screen progress view is skipped because the swipe
    // spinner is already showing.
    override fun getNewsList(serviceId: String?, isPullToRefresh: Boolean) {

        if (serviceId != null)
            this.serviceId = serviceId

        runOnUiThread {

            if (!isPullToRefresh)
                setVisible(progress_main_loading)

            // The old adapter is dropped and the first page is requested only after the 300 ms fade
            // ends. The request therefore uses `sortType` and `catId` as they are at that moment.
            rv_main_news.animate().alpha(0f).setDuration(Setting.animationDuration)
                .withEndAction {

                    rv_main_news.adapter = null

                    presenter.getNewsListPTM(Setting.lazyLoad_firstPage, sortType, catId)
                }

            // Closing the dialog here means that picking a sub-category from it dismisses it once
            // the reload starts.
            if (subCatDialog != null)
                subCatDialog!!.dismiss()

            if (catId == null || catId == "0") {

                setGone(iv_magazineList_cats)
                presenter.setPageTitle()
            } else {

                setVisible(iv_magazineList_cats)
                tv_magazineList_title.text = title
            }
        }
    }

    override fun isFromCache() {
        runOnUiThread {

            Toast.makeText(
                this,
                "توجه : به دلیل عدم ارتباط دستگاه شما به اینترنت، اطلاعات از حافظه آفلاین نشان داده شده است.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onResume() {

        // The recreate flag in Setting is cleared before recreate(), so the rebuilt activity does
        // not recreate itself again on its own onResume.
        if (Setting.isRecreated()) {

            Setting.deleteRecreate()
            recreate()
        } else {

            if (rv_main_news.adapter != null) {

                val adapter = rv_main_news.adapter as NewsAdapter

                // Picks up a font size changed while the activity was in the background.
                adapter.fontSize = Setting.getFontSize()
                adapter.notifyDataSetChanged()
            }

            getBanner()
        }

        super.onResume()
    }

    override fun onBackPressed() {

        if (iv_magazineList_cats.visibility == View.VISIBLE) {

            isSubCat = false
            sortType = Setting.SortType.MOST_NEWS
            catId = "0"

            // Same reset as the toolbar back arrow; a null serviceId keeps the stored one.
            getNewsList(serviceId = null)
        } else
            super.onBackPressed()
    }
}
