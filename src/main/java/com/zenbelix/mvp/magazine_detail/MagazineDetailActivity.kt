/*
 * Shows a magazine article in a WebView and lets the reader change display settings, favorite,
 * share and comment on it. A DetailPresenterImp built in onCreate does the loading and calls back
 * through the DetailView overrides here to fill the screen, report failures and finish comment
 * sends. Before the article HTML is loaded, editBody rewrites it: video containers become
 * tap-to-play placeholder images, and each image URL gets a showImage handler indexed into
 * imageList, which is also handed to the WebAppInterface. The rewritten body is kept in
 * editedNewsBody, so font-size and light-background changes reload it in place, while font family,
 * dark mode and reset save the choice in Setting and recreate the activity.
 */
package com.zenbelix.mvp.magazine_detail

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ActionMode
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.zenbelix.R
import com.zenbelix.adapter.MotherAdapter
import com.zenbelix.adapter.RelatedListAdapter
import com.zenbelix.adapter.comment.CommentsAdapter
import com.zenbelix.data.model.MotherModelItem
import com.zenbelix.data.model.comments.CommentsModel
import com.zenbelix.data.model.news.NewsBodyModel
import com.zenbelix.data.model.news.RelatedNewsModel
import com.zenbelix.data.model.news.SourceModel
import com.zenbelix.mvp.base.BaseActivity
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting
import com.zenbelix.tools.WebAppInterface

import kotlinx.android.synthetic.main.activity_magazine.*
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * Serves as the DetailView for its presenter, so every presenter result reaches the UI through the
 * overrides below.
 */
class MagazineDetailActivity : BaseActivity(), DetailView {

    /**
     * Assigned in onCreate only after the layout has inflated; if inflation fails the activity
     * finishes before this is set.
     */
    internal lateinit var presenter: DetailPresenter
    /**
     * Body last returned by editBody, which is null until a non-null body has been edited.
     * changeFontSize and setLightBackgroundColor reload the page from it and do nothing while it
     * is null.
     */
    private var editedNewsBody: NewsBodyModel? = null
    /**
     * Each settings dialog is built on first use and kept for reuse. The sub-dialogs' back buttons
     * call settingDialog.show(), which works because the sub-dialogs can only be opened from
     * settingDialog, so it is already initialized by then.
     */
    internal lateinit var settingDialog: Dialog
    internal lateinit var changeFontSizeDialog: Dialog
    internal lateinit var changeBackColorDialog: Dialog
    internal lateinit var changeFontDialog: Dialog
    /**
     * Dialog for a top-level comment; sendCommentFailed and sendCommentSuccessful reset and close
     * it only when it is non-null.
     */
    internal var dialogComment: Dialog? = null
    /**
     * Image URLs in the order editBody found them; a URL's position here is the number its
     * showImage handler passes. editBody clears and refills it on every article load.
     */
    private val imageList = ArrayList<String>()

    /**
     * Set by onActionModeStarted and cleared by onActionModeFinished, so onPause can end a
     * selection that is still active.
     */
    private var actionMode: ActionMode? = null

    /**
     * True while no gesture is being tracked, so the next ACTION_MOVE records its Y as the gesture
     * start; ACTION_UP sets it back to true.
     */
    private var resumeSwipe = true
    private var swipeStartY: Float? = null
    private var swipeEndY: Float? = null

    /**
     * Built on the first showSnackBar call and reused after that, so the custom layout is added
     * only once.
     */
    private var favSnackbar: Snackbar? = null

    /**
     * Cap on related items shown after category filtering: if 12 items survive the filter, only
     * the first 8 are passed to the adapter.
     */
    private val maxRelatedSize = 8

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflation can throw here; in that case the user gets a toast and the activity finishes,
        // returning before any view or the presenter is touched.
        try {
            setContentView(R.layout.activity_magazine)
        } catch (e: Exception) {
            e.printStackTrace()
            runOnUiThread {
                toast("در حال حاضر امکان باز کردن مطلب وجود ندارد")
            }
            finish()
            return
        }

        // The presenter is created after setContentView so its callbacks find inflated views;
        // passing the intent lets it decide what to load.
        presenter = DetailPresenterImp(this, this, DetailModelImp())
        presenter.onCreate(intent)

        iiv_toolbar_back.setOnClickListener {
            finish()
        }

        iiv_toolbar_setting.setOnClickListener {
            AppController.sendToFirebaseAnalytics("toolbar_magazine_display_setting")
            // Dismisses any open tutorial hint before the settings dialog opens over it.
            closeTutorial()
            showSettingDialog()
        }

        iiv_toolbar_star.setOnClickListener {
            AppController.sendToFirebaseAnalytics("toolbar_magazine_fav")
            presenter.onStarClicked()
        }

        tv_detail_send_comment.setOnClickListener {
            AppController.sendToFirebaseAnalytics("magazine_add_comment")
            closeTutorial()
            SendCommentClickListener(this).onClick(it)
        }

        // Hide the toolbar and share button on upward swipes, show them again on downward swipes
        ns_detail.setOnTouchListener { _, event ->
            try {
                // Every branch returns false, so the NestedScrollView still handles the event and
                // scrolls as usual.
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        // The start is recorded at the first ACTION_MOVE of a gesture, not at
                        // ACTION_DOWN. Example: start 500, end 300 gives startY > endY, so the
                        // finger moved up and the toolbar slides away while the share button
                        // hides.
                        if (resumeSwipe) {
                            swipeStartY = event.y
                            resumeSwipe = false
                        }
                        return@setOnTouchListener false
                    }
                    MotionEvent.ACTION_UP -> {
                        resumeSwipe = true
                        swipeEndY = event.y
                        swipeStartY?.let { startY ->
                            swipeEndY?.let { endY ->
                                if (startY > endY) {
                                    // A translation of minus the toolbar's own height moves it
                                    // fully above the top edge.
                                    toolbar_detail.animate().translationY((-1 * toolbar_detail.height).toFloat())
                                            .duration = Setting.animationDurationShort
                                    fab_share.hide()
                                } else {
                                    toolbar_detail.animate().translationY(0f).duration = Setting.animationDurationShort
                                    fab_share.show()
                                }
                            }
                        }
                        // A tap without a move has no start of its own, so it moves nothing.
                        swipeStartY = null
                        return@setOnTouchListener false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            false
        }

    }

    /**
     * Loads the filled heart into the star button to mark the article as a favorite; onUnStared
     * puts back the outlined one.
     */
    override fun onStared() {
        GlideApp.with(applicationContext).load(R.drawable.ic_toolbar_heart).into(iiv_toolbar_star)
    }

    override fun showSnackbar() {
        showSnackBar()
    }

    override fun onUnStared() {
        GlideApp.with(applicationContext).load(R.drawable.ic_toolbar_heart_border).into(iiv_toolbar_star)
    }

    override fun setLoadingsVisible() {
        cl_loading.setVisible()
        anim_loading_related.setVisible()
        anim_loading_comments.setVisible()
    }

    /**
     * Resets the toolbar and scroll position, configures the WebView, loads the rewritten HTML,
     * fills the related list, wires sharing, and on the first run shows the settings tutorial.
     */
    override fun setupWebView(newsBodyModel: NewsBodyModel) {
        toolbar_detail.animate().translationY(0f).duration = Setting.animationDurationShort
        ns_detail.scrollTo(0, 0)

        webView.webChromeClient = WebChromeClient()
        webView.settings.apply {

            // JavaScript stays on because the placeholder images call showVideo and showImage;
            // caching is off, so each load renders the HTML it is given.
            useWideViewPort = false
            loadWithOverviewMode = true
            allowFileAccess = false
            builtInZoomControls = false
            displayZoomControls = false
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Render priority is only set on API levels below 18.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                setRenderPriority(WebSettings.RenderPriority.HIGH)
        }
        // Nested scrolling is off so the WebView scrolls together with ns_detail instead of on its
        // own.
        ViewCompat.setNestedScrollingEnabled(webView, false)

        // editBody runs first, rewriting the body and refilling imageList, before the page is
        // loaded and imageList is handed to the interface below.
        webView.loadDataWithBaseURL(null, Setting.getBody(editBody(newsBodyModel)), "text/html", "UTF-8", null)
        webView.addJavascriptInterface(WebAppInterface(this, imageList), "Android")
        webView.setBackgroundColor(Color.TRANSPARENT)

        newsBodyModel.related?.let {
            if (it.isNotEmpty()) {
                // The filter is true when none of the item's categories matches any active
                // category name, and such items are removed. Example: active [A, B], item [C] is
                // removed, item [B, C] is kept. With no active categories, all{} is true, so every
                // item is removed.
                val filter = { news: RelatedNewsModel ->
                    AppController.activeCats.all { cat ->
                        news.cats.all { newsCat -> newsCat.fa_cat_name != cat }
                    }
                }
                // removeAll changes the model's own related list, so any later reader of
                // newsBodyModel.related sees the filtered items.
                it.removeAll(filter)
                // The adapter gets at most maxRelatedSize items, together with the current font
                // size so its text matches the article.
                setupRelatedList(RelatedListAdapter(this, it.take(maxRelatedSize), Setting.getFontSize()))
            } else {
                relatedListIsEmpty()
            }
        } ?: run {
            relatedListIsEmpty()
        }

        // The listener is set again on every load and captures this newsBodyModel, so sharing
        // always sends the article on screen: a label line, its title and a link built from
        // record_id.
        fab_share.setOnClickListener {
            AppController.sendToFirebaseAnalytics("magazine_detail_share")
            startActivity(
                    Intent.createChooser(
                            Intent(Intent.ACTION_SEND)
                                    .setType("text/plain")
                                    .putExtra(Intent.EXTRA_TEXT, "مجله خانواده : \n${newsBodyModel.title}\n\nhttps://magazine.example/fa/news/${newsBodyModel.record_id}"),
                            "اشتراک مطلب"
                    )
            )
        }

        cl_loading.setGone()
        fab_share.setVisible()

        // The tutorial shows only once, since the learned flag is saved right after it appears.
        if (!Setting.isMagazineSettingLearned()) {
            showTutorial(iiv_toolbar_setting, resources.getString(R.string.tutorial_magazine_setting), Gravity.BOTTOM)
            Setting.setMagazineSettingLearned()
        }
    }

    /**
     * Wrapped in runOnUiThread so the presenter may call it from a background thread; hideSource
     * below does the same.
     */
    override fun onSourceGetted(source: SourceModel) {
        runOnUiThread {
            SourceTitleRunnable(this, source).run()
            tv_detail_source.setVisible()
        }
    }

    override fun hideSource() {
        runOnUiThread {
            tv_detail_source.visibility = View.GONE
        }
    }

    /**
     * Installs the comments adapter once the first page arrives; later pages go through
     * updateCommentList.
     */
    override fun setupCommentList(adapter: CommentsAdapter) {

        rv_detail_comments.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@MagazineDetailActivity, RecyclerView.VERTICAL, false)
            setAdapter(adapter)
        }

        anim_loading_comments.setGone()

    }

    /**
     * Appends one page to the adapter installed by setupCommentList. An empty page sets isEnded,
     * which stops further paging in the adapter.
     */
    override fun updateCommentList(commentList: ArrayList<CommentsModel>) {
        val adapter = rv_detail_comments.adapter as CommentsAdapter
        adapter.list.addAll(commentList)

        adapter.isEnded = commentList.isEmpty()

        adapter.notifyDataSetChanged()
    }

    /**
     * With no adapter nothing has loaded yet, so only the spinner is hidden; otherwise the
     * existing list is marked ended.
     */
    override fun commentsIsEmpty() {

        if (rv_detail_comments.adapter == null) {
            anim_loading_comments.setGone()
        } else {
            (rv_detail_comments.adapter as CommentsAdapter).isEnded = true
            rv_detail_comments.adapter!!.notifyDataSetChanged()
        }

    }

    override fun onGetCommentsFailed() {

        // Without an adapter, a retry button is offered that reloads from the first page. With an
        // adapter, the failure is shown inside the list instead.
        if (rv_detail_comments.adapter == null) {
            anim_loading_comments.setGone()
            iiv_detail_reload_comments.setVisible()
            iiv_detail_reload_comments.setOnClickListener {
                iiv_detail_reload_comments.setGone()
                anim_loading_comments.setVisible()
                // The retry asks the presenter again for the first page, just as the initial load
                // did.
                presenter.getCommentsPTM(Setting.lazyLoad_firstPage)
            }
        } else {
            (rv_detail_comments.adapter as CommentsAdapter).getCommentsFail = true
            rv_detail_comments.adapter!!.notifyDataSetChanged()
        }

    }

    /**
     * Called when the whole article fails to load; the refresh button hides itself, shows the
     * loading animation again and restarts the presenter with the same intent.
     */
    override fun onFailure() {

        iiv_loading_refresh.setVisible()
        anim_loading.setGone()
        iv_loading.setGone()
        iiv_loading_refresh.setOnClickListener {
            iiv_loading_refresh.setGone()
            anim_loading.setVisible()
            iv_loading.setVisible()

            presenter.onCreate(intent)
        }
    }

    /**
     * Builds a fresh full-width dialog with a transparent background each time; confirming passes
     * the dialog to NotificationToggleClickListener and cancelling just dismisses it.
     */
    override fun showNotifOffDialog() {
        val notifDialog = Dialog(this).apply {

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_turn_off_notif)
            window?.apply {
                setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        // The confirm handler hands the dialog itself to the listener along with the clicked view.
        notifDialog.findViewById<TextView>(R.id.textView14).setOnClickListener {

            AppController.sendToFirebaseAnalytics("notif_dialog_ok")
            NotificationToggleClickListener(notifDialog).onClick(it)
        }

        notifDialog.findViewById<TextView>(R.id.textView13).setOnClickListener {
            AppController.sendToFirebaseAnalytics("notif_dialog_cancel")
            notifDialog.dismiss()

        }

        notifDialog.show()
    }

    /**
     * Returns null for a null body without touching imageList or editedNewsBody. Video rewriting
     * runs only when the mp4 regex matches; images are then given tap handlers.
     */
    private fun editBody(newsBodyModel: NewsBodyModel): NewsBodyModel? {

        if (newsBodyModel.body == null) {
            return null
        }
        imageList.clear()

        //          VIDEO EDITING
        val videoList = AppController.getMp4Regex().findAll(newsBodyModel.body!!).toList()
        if (videoList.isNotEmpty()) {

            // Each pass works on a list of matches taken up front and removes every copy of the
            // matched text from the body, so the later regexes see the already stripped body.
            AppController.getSepehrRegex().findAll(newsBodyModel.body!!).toList().forEach { result ->
                newsBodyModel.body = newsBodyModel.body!!.replace(result.value, "")
            }

            AppController.getIframeRegex().findAll(newsBodyModel.body!!).toList().forEach { result ->
                newsBodyModel.body = newsBodyModel.body!!.replace(result.value, "")
            }
            newsBodyModel.body = newsBodyModel.body!!.replace("jabeh_embed_frame", "")

            val results = AppController.getImgContainerRegex().findAll(newsBodyModel.body!!).toList()

            // Placeholders go in only when container and video counts match. Example: 2 videos but
            // 1 container returns the stripped body at once, which also skips image editing and
            // leaves imageList empty.
            if (results.size != videoList.size) {
                editedNewsBody = newsBodyModel
                return newsBodyModel
            }

            val videoPlaceholders = ArrayList<String>()
            videoPlaceholders.run {
                videoList.forEach {
                    // Each placeholder shows a local drawable, and its onClick passes showVideo
                    // the video URL joined with the title, escaped so it stays inside the
                    // single-quoted JavaScript string.
                    add("<img src=\"file:///android_res/drawable/player_test.png\" onClick=\"showVideo('${escapeJsString("${it.value}${newsBodyModel.title}")}')\" width=\"600\" height=\"426\"/>")
                }
            }

            // replaceFirst is the literal-string overload. Each pass swaps the first container
            // still left, so order is kept: with 2 videos, the first container gets
            // videoPlaceholders[0] and the second gets videoPlaceholders[1].
            results.forEachIndexed { index, result ->
                newsBodyModel.body = newsBodyModel.body!!.replaceFirst(result.value, videoPlaceholders[index])
            }

        }

        //          IMAGE EDITING
        val imageUrlList = AppController.getImageUrlRegex().findAll(newsBodyModel.body!!).toList()

        if (imageUrlList.isNotEmpty()) {
            imageUrlList.forEach {
                imageList.add(it.value)
            }

            // Only URL text followed by a double quote is changed, which targets attribute values.
            // Example: for index 0, A" becomes A" onClick="showImage('0')" followed by a space.
            imageList.forEachIndexed { index, result ->
                newsBodyModel.body = newsBodyModel.body!!.replace(
                        "${result}\"",
                        "${result}\" onClick=\"showImage('${index}')\" ")
            }
        }

        editedNewsBody = newsBodyModel
        return newsBodyModel
    }

    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\', '\'', '"', '<', '>', '&', '\n', '\r', '\u2028', '\u2029' ->
                    sb.append("\\u").append(Integer.toHexString(c.toInt()).padStart(4, '0'))
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Hides the related section's spinner and header when there is nothing to show.
     */
    private fun relatedListIsEmpty() {
        anim_loading_related.setGone()
        tv_detail_related.setGone()
    }

    /**
     * Sets up a vertical list that does not scroll on its own, then scrolls back to the top, since
     * adding the list can shift the view.
     */
    private fun setupRelatedList(adapter: RelatedListAdapter) {
        rv_detail_related.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@MagazineDetailActivity, RecyclerView.VERTICAL, false)
            setAdapter(adapter)
            setVisible()
        }

        ns_detail.scrollTo(0, 0)
        tv_detail_related.setVisible()
        anim_loading_related.setGone()
    }

    /**
     * On later calls the existing dialog is just shown again. On the first call it is built at the
     * bottom of the screen with a transparent background.
     */
    private fun showSettingDialog() {
        if (this::settingDialog.isInitialized) {
            settingDialog.show()
            return
        }

        settingDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_setting)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        settingDialog.run {
            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val wlp = attributes
                wlp.gravity = Gravity.BOTTOM
                // Clearing FLAG_DIM_BEHIND keeps the article undimmed behind the dialog, so
                // display changes can be seen while it is open.
                wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            }
        }

        settingDialog.findViewById<TextView>(R.id.tv_setting_fontSize)
                .setOnClickListener {
                    settingDialog.dismiss()
                    showChangeFontSizeDialog()
                }

        settingDialog.findViewById<TextView>(R.id.tv_setting_backColor)
                .setOnClickListener {
                    settingDialog.dismiss()
                    showChangeBackColorDialog()
                }
        settingDialog.findViewById<TextView>(R.id.tv_setting_font)
                .setOnClickListener {
                    settingDialog.dismiss()
                    showChangeFontDialog()
                }

        // Reset clears the display settings and calls setRecreated before recreate() rebuilds the
        // screen with the defaults.
        settingDialog.findViewById<TextView>(R.id.tv_setting_reset)
                .setOnClickListener {
                    Setting.run {
                        resetDisplaySetting()
                        setRecreated()
                    }
                    settingDialog.dismiss()
                    recreate()
                }

        settingDialog.show()
    }

    private fun showChangeFontSizeDialog() {
        if (this::changeFontSizeDialog.isInitialized) {
            changeFontSizeDialog.show()
            return
        }

        changeFontSizeDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_change_fontsize)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        changeFontSizeDialog.run {
            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val wlp = attributes
                wlp.gravity = Gravity.BOTTOM
                wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            }
        }

        changeFontSizeDialog.findViewById<TextView>(R.id.tv_setting_back).setOnClickListener {
            changeFontSizeDialog.dismiss()
            settingDialog.show()
        }

        changeFontSizeDialog.findViewById<ImageView>(R.id.iiv_setting_increaseFontSize).setOnClickListener {
            // Font size is kept between 8 and 22: each button does nothing when the stored size
            // equals its limit, and the step size comes from Setting.
            if (Setting.getFontSize() == 22f)
                return@setOnClickListener
            Setting.increaseFontSize()
            // changeFontSize reloads the page and the related list with the new size without
            // recreating the activity.
            changeFontSize()
        }

        changeFontSizeDialog.findViewById<ImageView>(R.id.iiv_setting_decreaseFontSize).setOnClickListener {

            if (Setting.getFontSize() == 8f)
                return@setOnClickListener
            Setting.decreaseFontSize()
            changeFontSize()
        }

        changeFontSizeDialog.show()
    }

    private fun showChangeFontDialog() {

        if (this::changeFontDialog.isInitialized) {
            changeFontDialog.show()
            return
        }

        changeFontDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_change_font)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        changeFontDialog.run {
            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val wlp = attributes
                wlp.gravity = Gravity.BOTTOM
                wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            }
        }

        changeFontDialog.findViewById<TextView>(R.id.tv_setFont_back).setOnClickListener {
            changeFontDialog.dismiss()
            settingDialog.show()
        }

        changeFontDialog.findViewById<TextView>(R.id.tv_setting_iransans).setOnClickListener {
            // The two font buttons act as a toggle: this one does nothing when the current font
            // name starts with "iransans", and the iranyekan one does nothing otherwise.
            if (Setting.getFontName().startsWith("iransans"))
                return@setOnClickListener
            Setting.run {
                setIransans()
                setRecreated()
            }
            changeFontDialog.dismiss()
            recreate()
        }

        changeFontDialog.findViewById<TextView>(R.id.tv_setting_iranyekan).setOnClickListener {
            if (!Setting.getFontName().startsWith("iransans"))
                return@setOnClickListener
            Setting.run {
                setIranyekan()
                setRecreated()
            }
            changeFontDialog.dismiss()
            recreate()
        }

        changeFontDialog.show()
    }

    private fun showChangeBackColorDialog() {
        if (this::changeBackColorDialog.isInitialized) {
            changeBackColorDialog.show()
            return
        }

        changeBackColorDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_change_background)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        changeBackColorDialog.run {
            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val wlp = attributes
                wlp.gravity = Gravity.BOTTOM
                wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            }
        }

        changeBackColorDialog.findViewById<TextView>(R.id.tv_setBackground_back).setOnClickListener {
            changeBackColorDialog.dismiss()
            settingDialog.show()
        }

        // Black works only from day mode. It switches to night mode, turns off the automatic theme
        // and stores #303030, then recreates, because a theme change needs a new activity.
        changeBackColorDialog.findViewById<View>(R.id.ic_background_black).setOnClickListener {
            if (!Setting.isDayMode())
                return@setOnClickListener
            changeBackColorDialog.findViewById<View>(R.id.ic_background_black).isSelected = true
            changeBackColorDialog.findViewById<View>(R.id.ic_background_gray).isSelected = false
            changeBackColorDialog.findViewById<View>(R.id.ic_background_yellow).isSelected = false
            changeBackColorDialog.findViewById<View>(R.id.ic_background_white).isSelected = false

            Setting.run {
                setDayMode(false)
                setAutoTheme(false)
                setBackgroundColor("#303030")
                setRecreated()
            }
            changeBackColorDialog.dismiss()
            recreate()
        }

        changeBackColorDialog.findViewById<View>(R.id.ic_background_gray).setOnClickListener {
            changeBackColorDialog.findViewById<View>(R.id.ic_background_black).isSelected = false
            changeBackColorDialog.findViewById<View>(R.id.ic_background_gray).isSelected = true
            changeBackColorDialog.findViewById<View>(R.id.ic_background_yellow).isSelected = false
            changeBackColorDialog.findViewById<View>(R.id.ic_background_white).isSelected = false
            // Light colours go through setLightBackgroundColor, which either reloads the page or
            // switches back to day mode.
            setLightBackgroundColor("#dadada")
        }

        changeBackColorDialog.findViewById<View>(R.id.ic_background_yellow).setOnClickListener {
            changeBackColorDialog.findViewById<View>(R.id.ic_background_black).isSelected = false
            changeBackColorDialog.findViewById<View>(R.id.ic_background_gray).isSelected = false
            changeBackColorDialog.findViewById<View>(R.id.ic_background_yellow).isSelected = true
            changeBackColorDialog.findViewById<View>(R.id.ic_background_white).isSelected = false
            setLightBackgroundColor("#FFE0B2")
        }

        changeBackColorDialog.findViewById<View>(R.id.ic_background_white).setOnClickListener {
            changeBackColorDialog.findViewById<View>(R.id.ic_background_black).isSelected = false
            changeBackColorDialog.findViewById<View>(R.id.ic_background_gray).isSelected = false
            changeBackColorDialog.findViewById<View>(R.id.ic_background_yellow).isSelected = false
            changeBackColorDialog.findViewById<View>(R.id.ic_background_white).isSelected = true
            setLightBackgroundColor("#fff")
        }

        changeBackColorDialog.show()
    }

    /**
     * In day mode only the stored colour changes and the edited body is reloaded in place. From
     * night mode the day theme has to be restored, so the activity is recreated instead.
     */
    private fun setLightBackgroundColor(colorCode: String) {
        if (Setting.isDayMode()) {
            Setting.setBackgroundColor(colorCode)
            editedNewsBody?.apply {
                webView.loadDataWithBaseURL(null, Setting.getBody(this), "text/html", "UTF-8", null)
            }

        } else {
            Setting.run {
                setAutoTheme(false)
                setDayMode(true)
                setBackgroundColor(colorCode)
                setRecreated()
            }
            changeBackColorDialog.dismiss()
            recreate()
        }
    }

    /**
     * Reloads the page with the current settings and updates the related adapter's font. Both are
     * skipped while editedNewsBody is null.
     */
    private fun changeFontSize() {

        editedNewsBody?.apply {
            webView.loadDataWithBaseURL(null, Setting.getBody(this), "text/html", "UTF-8", null)
            if (rv_detail_related.adapter != null) {
                val adapter = rv_detail_related.adapter as RelatedListAdapter
                adapter.run {
                    fontSize = Setting.getFontSize()
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getBanner()
    }

    /**
     * Reuses the snackbar if it already exists. Otherwise its default text is hidden, and a custom
     * layout whose button opens FavsActivity is inserted at index 0 with the padding removed.
     */
    private fun showSnackBar() {
        if (favSnackbar != null) {
            favSnackbar!!.show()
            return
        }
        favSnackbar = Snackbar.make(cl_detail_main, "", Snackbar.LENGTH_LONG)
        val snackBarView = favSnackbar!!.view as Snackbar.SnackbarLayout
        val textView =
                snackBarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        textView.visibility = View.INVISIBLE

        val snackLayout = LayoutInflater.from(this).inflate(R.layout.snackbar, null)
        val button = snackLayout.findViewById<View>(R.id.button) as TextView
        button.setOnClickListener {
            startActivity(Intent(this, FavsActivity::class.java))
        }
        snackBarView.setPadding(0, 0, 0, 0)
        snackBarView.addView(snackLayout, 0)
        favSnackbar!!.show()
    }

    override fun onPause() {
        super.onPause()
        // Ends any active text-selection mode so its toolbar does not stay up while the activity
        // is paused.
        actionMode?.finish()
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)

        actionMode = mode
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
        actionMode = null
    }

    /**
     * The loading spinner is hidden either way; a null list also hides the section title, and
     * otherwise the list gets a new MotherAdapter.
     */
    override fun onGetMothers(list: ArrayList<MotherModelItem>?) {

        anim_loading_mother.visibility = View.GONE
        if (list == null) {
            tv_detail_mother.visibility = View.GONE
        } else {
            rv_detail_mother.adapter = MotherAdapter(list)
        }
    }

    /**
     * When dialogComment is non-null, its send button is re-enabled, its progress bar hidden and a
     * toast shown, so the user can try again.
     */
    override fun sendCommentFailed() {

        AppController.sendToFirebaseAnalytics("magazine_send_comment_failed")

        dialogComment?.let { dialogComment ->
            dialogComment.findViewById<TextView>(R.id.tv_comment_dialog_send).isEnabled = true
            dialogComment.findViewById<MaterialProgressBar>(R.id.anim_dialog_comment_loading).setGone()
            toast("امکان ارتباط با سرور وجود ندارد.")
        }
    }

    /**
     * A reply was sent from the comments adapter's own dialog, so that one is reset and closed; a
     * top-level comment uses dialogComment. The confirmation toast appears in both cases.
     */
    override fun sendCommentSuccessful(isReply: Boolean) {

        AppController.sendToFirebaseAnalytics("magazine_comment_sent")

        if (isReply) {

            if (rv_detail_comments.adapter != null) {
                val adapter = rv_detail_comments.adapter as CommentsAdapter

                adapter.dialogComment.run {
                    findViewById<TextView>(R.id.tv_comment_dialog_send).isEnabled = true
                    findViewById<MaterialProgressBar>(R.id.anim_dialog_comment_loading).visibility = View.GONE
                    dismiss()
                }
            }

        } else {
            dialogComment?.run {
                findViewById<TextView>(R.id.tv_comment_dialog_send).isEnabled = true
                findViewById<MaterialProgressBar>(R.id.anim_dialog_comment_loading).visibility = View.GONE
                dismiss()
            }
        }

        toast("نظر شما با موفقیت ارسال شد و پس از تایید مدیریت نمایش داده خواهد شد.")
    }


}
