/*
 * Shows a news item's comments in a RecyclerView with one extra footer row after the last comment,
 * which asks the presenter for more pages or retries a failed load. Each comment row lists its
 * replies through a nested CommentsInnerAdapter and can open a shared reply dialog. That dialog is
 * built on the first tap and then reused, and the replyPosition field tells its send handler which
 * comment is being answered. The isEnded and getCommentsFail flags are read only when the footer
 * binds, so a change shows once that row is bound again.
 */
package com.zenbelix.adapter.comment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.data.model.comments.CommentsModel
import com.zenbelix.mvp.magazine_detail.DetailPresenter
import com.zenbelix.tools.Setting

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class CommentsAdapter(
        private val mContext: Context,
        val presenter: DetailPresenter,
        val list: ArrayList<CommentsModel>,
        private val newsId:String,
        var isEnded: Boolean,
        var getCommentsFail: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; LOADING marks the footer row.
     */
    enum class Types(val type: Int) {LOADING(0), DEFAULT(1)}

    /**
     * Built on the first reply tap and kept for later taps; the isInitialized check in the click
     * handler picks between reuse and first setup.
     */
    lateinit var dialogComment: Dialog

    // Position of the comment the reply dialog currently answers
    private var replyPosition = 0

    /**
     * Footer row holding the spinner and the load-more text that the bind step fades in and out.
     */
    inner class LoadingViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView){
        val animLoading = itemView.findViewById<MaterialProgressBar>(R.id.anim_loading_loadMore)!!
        val tvLoadMore = itemView.findViewById<TextView>(R.id.tv_loading_loadMore)!!
    }

    inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tvSenderName = itemView.findViewById<TextView>(R.id.tv_itemComment_senderName)!!
        val tvDate = itemView.findViewById<TextView>(R.id.tv_itemComment_date)!!
        val tvMsg = itemView.findViewById<TextView>(R.id.tv_itemComment_msg)!!
        val rvReplies = itemView.findViewById<RecyclerView>(R.id.rv_itemComment_replies)!!
        val tvReply = itemView.findViewById<TextView>(R.id.tv_itemComment_reply)!!
        /**
         * Label text from the inflated layout, kept so that every bind restarts from it before it
         * appends a reply count.
         */
        val replyLabel: CharSequence = tvReply.text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder:RecyclerView.ViewHolder
        if (viewType == Types.DEFAULT.type) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
            holder = DefaultViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading_comment, parent, false)
            holder = LoadingViewHolder(view)
        }
        return holder
    }

    /**
     * The footer sits at index list.size, one past the last comment, so for an empty list position
     * 0 is the footer.
     */
    override fun getItemViewType(position: Int): Int = if (position == list.size) Types.LOADING.type else Types.DEFAULT.type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == Types.DEFAULT.type){
            val defaultHolder = holder as DefaultViewHolder
            defaultHolder.tvSenderName.text = if (list[position].comment_name.isEmpty()) "بدون نام" else list[position].comment_name
            defaultHolder.tvDate.text = initDate(list[position].comment_date)
            defaultHolder.tvMsg.text = list[position].comment_message
            defaultHolder.tvReply.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Stored in a field because the send listener below is attached only once and
                    // must read the target of the latest tap.
                    replyPosition = position
                    if (::dialogComment.isInitialized) {
                        // On reuse only the message is cleared; the name field keeps whatever was
                        // typed or prefilled before.
                        dialogComment.findViewById<EditText>(R.id.et_comment_dialog_msg).setText("")
                        dialogComment.show()
                    }else{
                        dialogComment = Dialog(mContext)
                        dialogComment.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialogComment.setContentView(R.layout.dialog_send_comment)
                        dialogComment.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        val etName = dialogComment.findViewById<EditText>(R.id.et_comment_dialog_name)
                        val saveCheck = dialogComment.findViewById<CheckBox>(R.id.cb_comment_dialog_save)
                        // Prefills the name saved earlier through the save checkbox.
                        etName.append(Setting.getUserName())
                        dialogComment.findViewById<TextView>(R.id.tv_comment_dialog_save).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                saveCheck.toggle()
                            }
                        })
                        dialogComment.findViewById<TextView>(R.id.tv_comment_dialog_cancel).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                dialogComment.dismiss()
                            }
                        })
                        dialogComment.findViewById<TextView>(R.id.tv_comment_dialog_send).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                val name = etName.text.toString()
                                val msg =dialogComment.findViewById<EditText>(R.id.et_comment_dialog_msg).text.toString()
                                // An empty message only shows a toast and leaves the dialog open;
                                // the name is not checked and is sent as typed.
                                if (msg.isEmpty()) Toast.makeText(mContext, "لطفا متن نظرتان را وارد کنید", Toast.LENGTH_LONG).show()
                                else {
                                    presenter.addCommentPTM(name,msg ,list[replyPosition].comment_id,true)
                                    // The name is stored only when the box is checked and the name
                                    // is non-empty, so an empty name never overwrites a saved one.
                                    if (saveCheck.isChecked && name.isNotEmpty()) Setting.setUserName(name)
                                }
                            }
                        })
                        dialogComment.show()
                    }
                }
            })

            // The reply count and the nested list are set only when childs is non-null and
            // non-empty; a recycled row first drops the count and replies it showed.
            defaultHolder.tvReply.text = defaultHolder.replyLabel
            defaultHolder.rvReplies.adapter = null
            if (list[position].childs != null && list[position].childs!!.isNotEmpty()){
                defaultHolder.tvReply.append(" (${list[position].childs!!.size})")
                // A fresh layout manager is set on each bind that shows replies.
                defaultHolder.rvReplies.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
                defaultHolder.rvReplies.adapter = CommentsInnerAdapter(list[position].childs!!)
            }
        }else {
            val loadingHolder = holder as LoadingViewHolder
            // Default tap fades the text out, shows the spinner when the fade ends and asks the
            // presenter for the next page.
            loadingHolder.tvLoadMore.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    loadingHolder.tvLoadMore.animate().alpha(0f).setDuration(Setting.animationDuration)
                            .withEndAction(object : Runnable {
                                override fun run() {
                                    // Runs after the fade, so the spinner starts appearing only
                                    // once the text has vanished.
                                    loadingHolder.tvLoadMore.visibility = View.GONE
                                    setVisible(loadingHolder.animLoading)
                                }
                            })
                    // Called at once, without waiting for the animation to finish.
                    presenter.getCommentsPTM(Setting.lazyLoad_nextPage)
                }
            })
            // Normal state hides the spinner of the last tap and shows "load more" unless isEnded.
            // After a failure the spinner is hidden and the text acts as a retry.
            if (!getCommentsFail){
                setGone(loadingHolder.animLoading)
                if (!isEnded) setVisible(loadingHolder.tvLoadMore) else setGone(loadingHolder.tvLoadMore)
            }else{
                setGone(loadingHolder.animLoading)
                setVisible(loadingHolder.tvLoadMore)
                // Replaces the listener set above, so in the failure state a tap clears the flag
                // and retries instead of requesting the next page.
                loadingHolder.tvLoadMore.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        getCommentsFail = false
                        setGone(loadingHolder.tvLoadMore)
                        setVisible(loadingHolder.animLoading)
                        presenter.getCommentsPTM(Setting.lazyLoad_retry)
                    }
                })
            }

        }
    }

    /**
     * One more than the comment count for the footer, so the footer row exists even when isEnded
     * hides its text.
     */
    override fun getItemCount(): Int = list.size + 1

    /**
     * Reshapes the stored date string by position, inserting two slashes, a dash and a colon and
     * then dropping the two characters after the minutes. For example, 12345678901234 becomes
     * 1234/56/78 - 90:12. The input needs at least 12 characters or StringBuilder throws, and any
     * characters past the fourteenth stay at the end.
     */
    private fun initDate(date: String): String {
        val sb = StringBuilder(date)
                .insert(4, '/')
                .insert(7, '/')
                .insert(10, " - ")
                .insert(15, ':')
                .delete(18, 20)
        return sb.toString()
    }

    /**
     * Fades the view to transparent and only then makes it GONE, so the view keeps its space while
     * it fades.
     */
    private fun setGone(view: View) {
        view.animate().alpha(0f).setDuration(Setting.animationDuration)
                .withEndAction(object : Runnable {
                    override fun run() {
                        view.visibility = View.GONE
                    }
                })
    }

    /**
     * Fades to full opacity and sets VISIBLE only when the fade ends, so a view that was GONE
     * stays hidden for the duration and then appears at full opacity.
     */
    private fun setVisible(view: View) {
        view.animate().alpha(1f).setDuration(Setting.animationDuration)
                .withEndAction(object : Runnable {
                    override fun run() {
                        view.visibility = View.VISIBLE
                    }
                })
    }
}
