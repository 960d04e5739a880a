/*
 * Shows the detail screen for one ad, chosen by an id taken from the launching intent, and wires
 * its actions: favorite toggle, map routing, external links, a static map preview and the comment
 * and question flows. onCreate resolves adId and starts the detail request. Every handler that
 * reads data needs it to have been assigned first, since it is lateinit and no line of this class
 * assigns it. Comments and questions each have a short preview list (page 1, six items) and a
 * full-screen paged dialog (eight items per page) whose page counters live on the activity. Each
 * dialog is built on first use, kept in a field and shown again afterwards.
 */
package com.zenbelix.clinic.detail

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.zenbelix.R
import com.zenbelix.data.ApiClient
import com.zenbelix.data.ApiService
import com.zenbelix.data.StatusMessageModel
import com.zenbelix.data.model.clinic.ad.AdModel
import com.zenbelix.mvp.base.BaseActivity
import com.zenbelix.mvp.favorite.FavsActivity
import com.zenbelix.tools.AppController
import com.zenbelix.tools.GlideApp
import com.zenbelix.tools.Setting

import kotlinx.android.synthetic.main.c_activity_detail_special.*
import kotlinx.android.synthetic.main.c_dialog_send_comment.*
import kotlinx.android.synthetic.main.dialog_comments.*
import kotlinx.android.synthetic.main.dialog_questions.*
import kotlinx.android.synthetic.main.dialog_turn_off_notif.*

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Also acts as the collapsing app bar's offset listener and as the map-ready callback, so both
 * callbacks can read the activity's state directly.
 */
class SpecialProfileActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener,
    OnMapReadyCallback {

    /**
     * Loaded ad; reading it before assignment throws, so listeners and fetches that touch it must
     * run after the detail arrives.
     */
    internal lateinit var data: AdModel
    /**
     * Send-comment dialog, built once by showAddCommentDialog and reused; addComment's callbacks
     * read it, so a comment can only be sent after that dialog exists.
     */
    internal lateinit var dialogComment: Dialog
    /**
     * Full-screen comment list dialog; null until showCommentsDialog first runs.
     */
    internal var dialogComments: Dialog? = null
    private var dialogQuestion: Dialog? = null
    internal var dialogQuestions: Dialog? = null
    /**
     * Id taken from the intent; it is the path segment of the detail, post-comment and
     * post-question requests, while list requests use data.id instead.
     */
    private var adId: Int? = null
    /**
     * One-based page of the comments dialog; it only grows and is never reset, so reopening the
     * dialog keeps the last page reached.
     */
    var commentPage = 1
    var questionPage = 1
    /**
     * Built lazily by showSnackBar and reused on every later favorite add.
     */
    private var favSnackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c_activity_detail_special)
        // With no intent the layout stays up but no request is made and no click listener is set.
        if (intent == null)
            return

        // Sources are tried in order: an int extra "ID", then a string extra "NOT_ID", then the
        // second path segment of the intent data.
        adId =
            if (intent.extras != null && intent.extras!!.containsKey("ID")) {
                intent.extras!!.getInt("ID")

            } else if (intent.extras != null && intent.extras!!.containsKey("NOT_ID")) {
                // The notification prompt shows at most once; the flag is saved before the dialog
                // opens, so a crash or back press still counts as shown.
                if (!Setting.isNotifOffShowed()) {
                    Setting.setNotifOffShowed()
                    showNotifOffDialog()
                }
                // A string that is not a number gives null here, which closes the activity below.
                intent.extras!!.getString("NOT_ID")?.toIntOrNull()

            } else if (intent.data?.pathSegments != null && intent.data!!.pathSegments.size > 1)
                // For a link whose path is /ad/123, the segments are "ad" and "123", so the id is
                // 123; a path with one segment falls through to null.
                intent.data!!.pathSegments[1].toIntOrNull() //deep link
            else
                null

        // Without a usable id the activity is closed, and nothing is requested.
        if (adId == null) {
            finish()
            return
        }

        // Started before the listeners are set; the listeners only fire on user taps, which in
        // practice come later.
        getDetail()

        ic_back.setOnClickListener { finish() }

        // Toggles membership in the saved clinic favorites and swaps the heart icon to match; the
        // fourth argument is the id prefixed with "y".
        ic_bookmark.setOnClickListener {
            AppController.sendToFirebaseAnalytics("toolbar_clinic_fav")
            if (Setting.containsInClinicFavs(data.id)) {
                GlideApp.with(this).load(R.drawable.ic_toolbar_heart_border).into(ic_bookmark)
                Setting.removeFromClinicFavs(
                    data.id, data.title, data.categoryName,
                    "y${data.id}"
                )
            } else {
                GlideApp.with(this).load(R.drawable.ic_toolbar_heart).into(ic_bookmark)
                Setting.putInClinicFavs(
                    data.id, data.title, data.categoryName,
                    "y${data.id}"
                )
                // The snackbar appears only when adding, not when removing.
                showSnackBar()
            }
        }

        cl_detail_direction.setOnClickListener {
            AppController.sendToFirebaseAnalytics("clinic_map_routing_button")
            // The address points the navigation app at the ad's coordinates.
            val wazeIntent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "waze://?ll=${data.lat}, ${data.lng}&navigate=yes"
                )
            ).setPackage("com.waze")
            val googleIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "google.navigation:q=${data.lat},${data.lng}"
                )
            ).setPackage("com.google.android.apps.maps")

            // The Google Maps intent is the chooser's main target and the other app is added
            // through EXTRA_INITIAL_INTENTS, so both appear as choices.
            val chooserIntent =
                Intent.createChooser(googleIntent, "مسیریابی توسط:")
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(wazeIntent))
            startActivity(chooserIntent)
        }

        iv_detail_photo.setOnClickListener {
            if (data.cover != null) {
                // Exceptions are swallowed, so an unparsable link or no app to open it leaves the
                // screen as it was; the four link icons below behave the same way.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.cover)))
                } catch (e: Exception) {
                }
            }
        }

        iv_detail_website.setOnClickListener {
            AppController.sendToFirebaseAnalytics("clinic_social_network")
            try {
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(data.website)))
            } catch (e: Exception) {
            }
        }

        iv_detail_instagram.setOnClickListener {
            AppController.sendToFirebaseAnalytics("clinic_social_network")
            try {
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(data.instagram)))
            } catch (e: Exception) {
            }
        }

        iv_detail_telegram.setOnClickListener {
            AppController.sendToFirebaseAnalytics("clinic_social_network")
            try {
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(data.telegram)))
            } catch (e: Exception) {
            }
        }

        iv_detail_catalog.setOnClickListener {
            AppController.sendToFirebaseAnalytics("clinic_social_network")
            try {
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(data.catalog)))
            } catch (e: Exception) {
            }
        }

        tv_detail_sendComment.setOnClickListener {
            showAddCommentDialog()
        }

        tv_detail_sendQuestion.setOnClickListener { showAddQuestionDialog() }

        // The lists sit inside a scrolling parent, so their own nested scrolling is turned off and
        // the parent does the scrolling.
        rv_detail_comments.isNestedScrollingEnabled = false
        rv_detail_questions.isNestedScrollingEnabled = false
        // Registered last; onOffsetChanged then reacts to each collapse step.
        appBar_detail.addOnOffsetChangedListener(this)
    }

    /**
     * Reuses the dialog when it exists: only the message is cleared, so the name typed earlier and
     * the star rating stay as they were.
     */
    private fun showAddCommentDialog() {
        AppController.sendToFirebaseAnalytics("clinic_send_comment_button")
        if (this::dialogComment.isInitialized) {
            dialogComment.et_comment_dialog_msg.setText("")
            dialogComment.show()
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.c_dialog_send_comment)
        dialogComment = dialog
        // Appended rather than set, so the stored user name prefills the empty field.
        dialog.et_comment_dialog_name.append(Setting.getUserName())
        dialog.tv_comment_dialog_cancel.setOnClickListener { dialog.dismiss() }
        dialog.tv_comment_dialog_send.setOnClickListener {
            val name = dialog.et_comment_dialog_name.text.toString()
            val msg = dialog.et_comment_dialog_msg.text.toString()
            // The float rating is truncated, so 3.5 stars sends 3; zero stars becomes null,
            // meaning no rating is sent.
            var rate: Int? = dialog.rb_comment.rating.toInt()
            if (rate == 0) {
                rate = null
            }
            // Only the message is required; an empty name is still sent.
            if (msg.isEmpty()) {
                toast("لطفا متن نظرتان را وارد کنید")
                return@setOnClickListener
            } else {
                // The spinner shows and the send button is disabled until a callback restores
                // them, which blocks double submits.
                dialog.anim_dialog_comment_loading.setVisible()
                dialog.tv_comment_dialog_send.isEnabled = false
                addComment(name, msg, rate)
            }
        }
        dialog.show()
    }

    /**
     * Posts the name, message and optional rate for adId; both callbacks act on dialogComment,
     * which must already exist.
     */
    private fun addComment(name: String, msg: String, rate: Int?) {
        ApiClient.getClient()!!
            .create(ApiService::class.java)
            .addClinicComment(
                "https://backend.example/service/postComment/v-1/$adId",
                name,
                msg,
                rate
            )
            .enqueue(object : Callback<StatusMessageModel> {
                override fun onResponse(
                    call: Call<StatusMessageModel>,
                    response: Response<StatusMessageModel>
                ) {
                    // On success the dialog is dismissed. On failure, an error status among them,
                    // it stays open with its text, so the user can resend.
                    if (response.body() == null) return onFailure(call, HttpException(response))
                    // Button and spinner are reset before dismissing so the reused dialog opens
                    // ready on its next show.
                    dialogComment.tv_comment_dialog_send.isEnabled = true
                    dialogComment.anim_dialog_comment_loading.visibility = View.GONE
                    dialogComment.dismiss()
                    toast(response.body()!!.message)
                }

                // Handles both network errors and empty-body responses; it restores the button and
                // spinner and shows the same toast for either.
                override fun onFailure(call: Call<StatusMessageModel>, t: Throwable) {
                    t.printStackTrace()
                    dialogComment.tv_comment_dialog_send.isEnabled = true
                    dialogComment.anim_dialog_comment_loading.setGone()
                    toast("امکان ارتباط با سرور وجود ندارد.")
                }
            })
    }

    /**
     * Same pattern as the comment dialog, but fields are looked up by id each time and name,
     * message and phone are all required.
     */
    fun showAddQuestionDialog() {
        if (dialogQuestion != null) {
            // Only the message is cleared on reuse; name and phone keep what was typed.
            dialogQuestion!!.findViewById<EditText>(R.id.et_question_dialog_msg).setText("")
            dialogQuestion!!.show()
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.c_dialog_send_question)
        // Full width and wrap-content height, centered on a transparent window background so the
        // layout's own shape shows.
        dialog.window?.let {
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            it.setGravity(Gravity.CENTER)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialogQuestion = dialog
        // Kept in a local so the send handler can read the name without another lookup.
        val nameDialog = dialogQuestion?.findViewById<EditText>(R.id.et_question_dialog_name)
        nameDialog?.append(Setting.getUserName())
        dialogQuestion?.findViewById<TextView>(R.id.tv_question_dialog_cancel)?.setOnClickListener {
            dialogQuestion?.dismiss()
        }

        dialogQuestion?.findViewById<TextView>(R.id.tv_question_dialog_send)
            ?.setOnClickListener {

                val name = nameDialog?.text.toString()
                val msg =
                    dialogQuestion?.findViewById<EditText>(R.id.et_question_dialog_msg)?.text.toString()
                val phone =
                    dialogQuestion?.findViewById<EditText>(R.id.et_question_dialog_phone)?.text.toString()
                // Any blank field stops the send with a toast and leaves the dialog open.
                if (msg.isEmpty() || phone.isEmpty() || name.isEmpty()) {
                    toast("لطفا همه موارد را وارد کنید")
                    return@setOnClickListener
                } else {
                    // The !! casts need both views in the question layout; the button stays
                    // disabled until addQuestion's callbacks re-enable it.
                    dialogQuestion?.findViewById<MaterialProgressBar>(R.id.anim_dialog_question_loading)!!
                        .setVisible()
                    dialogQuestion?.findViewById<TextView>(R.id.tv_question_dialog_send)!!.isEnabled =
                        false
                    addQuestion(name, msg, phone)
                }

            }


        dialogQuestion?.show()
    }

    /**
     * Unlike addComment, each field goes out as a text/plain RequestBody built by
     * stringToRequestBody.
     */
    private fun addQuestion(name: String, msg: String, phone: String) {
        ApiClient.getClient()!!
            .create(ApiService::class.java)
            .addClinicQuestion(
                "https://backend.example/service/post-question/v-1/$adId",
                stringToRequestBody(name),
                stringToRequestBody(msg),
                stringToRequestBody(phone)
            )

            .enqueue(object : Callback<StatusMessageModel> {
                override fun onResponse(
                    call: Call<StatusMessageModel>,
                    response: Response<StatusMessageModel>
                ) {
                    // An error status has no body: the dialog stays open, as on a failure.
                    if (response.body() == null) return onFailure(call, HttpException(response))
                    dialogQuestion?.findViewById<TextView>(R.id.tv_question_dialog_send)?.isEnabled =
                        true
                    dialogQuestion?.findViewById<MaterialProgressBar>(R.id.anim_dialog_question_loading)
                        ?.visibility = View.GONE
                    dialogQuestion?.dismiss()
                    toast(response.body()!!.message)
                }

                override fun onFailure(call: Call<StatusMessageModel>, t: Throwable) {
                    dialogQuestion?.findViewById<TextView>(R.id.tv_question_dialog_send)!!.isEnabled =
                        true
                    dialogQuestion?.findViewById<MaterialProgressBar>(R.id.anim_dialog_question_loading)!!
                        .setGone()
                    toast("امکان ارتباط با سرور وجود ندارد.")
                }
            })
    }

    /**
     * GetDetailCallback receives this activity and handles the response; nothing here waits for
     * it.
     */
    internal fun getDetail() {
        ApiClient.getClient()!!
            .create(ApiService::class.java)
            .getAd("https://backend.example/service/addetails/v-1/$adId")
            .enqueue(GetDetailCallback(this))
    }

    /**
     * isDialog picks the request: the dialog asks for page commentPage with eight items, the
     * preview always asks for page 1 with six. Both paths read data.id, so data must be loaded
     * first.
     */
    internal fun getComments(isDialog: Boolean) {
        if (isDialog) {
            ApiClient.getClient()!!
                .create(ApiService::class.java)
                .getClinicComments("https://backend.example/service/comments/v-1/${data.id}/${commentPage}/8")
                .enqueue(SpecialProfileCommentsCallback(this, isDialog))
        } else
            ApiClient.getClient()!!
                .create(ApiService::class.java)
                .getClinicComments("https://backend.example/service/comments/v-1/${data.id}/1/6")
                .enqueue(SpecialProfileSimpleCommentsCallback(this, isDialog))
    }

    /**
     * Mirrors getComments for questions, paging by questionPage.
     */
    internal fun getQuestions(isDialog: Boolean) {

        if (isDialog) {
            ApiClient.getClient()!!
                .create(ApiService::class.java)
                .getClinicQuestions("https://backend.example/service/questions-list/v-1/${data.id}/${questionPage}/8")
                .enqueue(QuestionsDialogCallback(this, isDialog))
        } else
            ApiClient.getClient()!!
                .create(ApiService::class.java)
                .getClinicQuestions("https://backend.example/service/questions-list/v-1/${data.id}/1/6")
                .enqueue(QuestionsCallback(this, isDialog))
    }

    /**
     * Advances the page before fetching, so page 2 is requested after page 1.
     */
    fun getNextCommentPage() {
        commentPage++
        getComments(true)
    }

    /**
     * Retries the current page without advancing, so a failed page is not skipped.
     */
    fun getNextCommentFailed(){
        getComments(true)
    }

    fun getNextQuestionPage() {
        questionPage++
        getQuestions(true)
    }
    fun getNextQuestionFailed(){
        getQuestions(true)
    }


    /**
     * Disables location button, scrolling, zoom controls and zoom gestures, making the map a fixed
     * preview; it reads data, so the detail must be loaded before the map reports ready.
     */
    override fun onMapReady(map: GoogleMap?) {
        map?.let {
            it.uiSettings.isMyLocationButtonEnabled = false
            it.uiSettings.isScrollGesturesEnabled = false
            it.uiSettings.isScrollGesturesEnabledDuringRotateOrZoom = false
            it.uiSettings.isZoomControlsEnabled = false
            it.uiSettings.isZoomGesturesEnabled = false
            // Zoom level 15 centers on the ad's coordinates, and the marker is titled with the
            // title text already shown on screen.
            it.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(data.lat.toDouble(), data.lng.toDouble()), 15f
                )
            )
            it.addMarker(
                MarkerOptions()
                    .position(LatLng(data.lat.toDouble(), data.lng.toDouble()))
                    .title(tv_detail_title.text.toString())
            )
        }
    }

    /**
     * verticalOffset is zero when expanded and turns negative as the bar collapses, so it is
     * negated to get a positive fraction of the bar's height.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // With height 500, offset -420 gives 0.84 and hides the share button; -400 gives exactly
        // 0.8, which is not above the limit, so it stays visible.
        if (verticalOffset * -1f / appBar_detail.height > .8) {
            fab_detail_share.hide()
        } else {
            fab_detail_share.show()
        }
    }

    /**
     * On first use builds a long snackbar whose stock text is hidden and replaced by a custom
     * layout; later calls only show it again.
     */
    private fun showSnackBar() {

        if (favSnackbar != null) {
            favSnackbar!!.show()
            return
        }

        favSnackbar = Snackbar.make(cl_clinic_main, "", Snackbar.LENGTH_LONG)
        val snackBarView = favSnackbar!!.view as Snackbar.SnackbarLayout

        val snackbarText = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        // Made invisible rather than gone, so it keeps taking space while the custom view covers
        // it.
        snackbarText.visibility = View.INVISIBLE

        val view = LayoutInflater.from(this).inflate(R.layout.snackbar, null)
        val tv = view.findViewById<TextView>(R.id.button)
        tv.setOnClickListener {
            startActivity(Intent(this, FavsActivity::class.java).putExtra("CLINIC_FAV", true))
        }
        // Padding is cleared and the custom view inserted at index 0 so it sits first and fills
        // the snackbar; its button opens the favorites screen with CLINIC_FAV set to true.
        snackBarView.setPadding(0, 0, 0, 0)
        snackBarView.addView(view, 0)
        favSnackbar!!.show()
    }

    /**
     * The first call builds the dialog and fetches the page in commentPage; later calls only show
     * it again without fetching, so the list keeps what it had.
     */
    fun showCommentsDialog() {
        if (dialogComments != null) {
            dialogComments?.show()
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_comments)
        dialog.window?.let {
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.setGravity(Gravity.CENTER)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.iv_close_comments.setOnClickListener(CommentsDialogDismissListener(dialog))
        dialog.tv_send_comment.setOnClickListener {
            showAddCommentDialog()
        }
        // The fetch starts before the field is assigned; it is asynchronous, so its callback
        // normally runs after the assignment.
        getComments(true)
        dialog.show()
        dialogComments = dialog

    }

    /**
     * Same as showCommentsDialog for questions, using questionPage.
     */
    fun showQuestionsDialog() {
        if (dialogQuestions != null) {
            dialogQuestions?.show()
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_questions)
        dialog.window?.let {
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.setGravity(Gravity.CENTER)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.iv_close_questions.setOnClickListener(QuestionsDialogDismissListener(dialog))
        dialog.tv_send_question.setOnClickListener { showAddQuestionDialog() }
        getQuestions(true)
        dialog.show()
        dialogQuestions = dialog
    }

    /**
     * Wraps a string as a text/plain request body for the question upload.
     */
    fun stringToRequestBody(s: String): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), s)
    }

    /**
     * Builds a new dialog each call and keeps no reference; onCreate gates it by the saved flag,
     * so it shows once per install.
     */
    private fun showNotifOffDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_turn_off_notif)
        dialog.window?.let {
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // textView14 enables the option and textView13 only dismisses; both listeners receive the
        // dialog.
        dialog.textView14.setOnClickListener(NotifOffEnableListener(dialog))
        dialog.textView13.setOnClickListener(NotifOffDialogDismissListener(dialog))
        dialog.show()
    }
}
