/*
 * Feeds a RecyclerView with clinic comments or questions in one of two modes, chosen by isDialog.
 * The first is a horizontal preview capped at five items plus a tile that opens the full dialog.
 * The second is a vertical dialog list that ends in a paging row. getItemViewType maps each
 * position to a Types value, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it, showing only the first reply of each item. isEnded and getCommentsFail are public vars
 * read each time the paging row binds, so callers must set them before rebinding, and isComment
 * picks between comment and question callbacks and labels.
 */
package com.zenbelix.clinic.adapter.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenbelix.R
import com.zenbelix.clinic.detail.SpecialProfileActivity
import com.zenbelix.clinic.model.ClinicCommentsModel
import com.zenbelix.tools.Setting

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * list is read by index on every bind and count, so changes show only after the adapter is
 * notified; mContext must be a SpecialProfileActivity, since every click handler casts it without
 * a check.
 */
@Suppress("DEPRECATION")
class ClinicCommentsAdapter(private val isComment : Boolean,
                             private val isDialog: Boolean,
                             private val mContext: Context,
                             val list: ArrayList<ClinicCommentsModel>,
                             var isEnded : Boolean,
                             var getCommentsFail: Boolean = false) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {


  /**
   * Row at the end of the dialog list: tvLoadMore asks for the next page and animLoading spins
   * while it loads.
   */
  inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val animLoading: MaterialProgressBar = itemView.findViewById(R.id.anim_loading)
    val tvLoadMore: TextView = itemView.findViewById(R.id.tv_loading_loadMore)
  }

  /**
   * Tile shown at position 5 in preview mode; tapping base opens the full dialog.
   */
  inner class MoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val base: ConstraintLayout = itemView.findViewById(R.id.base)
  }

  /**
   * Holds one item plus a reply block; clReply and the child views only ever show the first entry
   * of children.
   */
  inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvSenderName: TextView = itemView.findViewById(R.id.tv_itemComment_senderName)
    val tvDate: TextView = itemView.findViewById(R.id.tv_itemComment_date)
    val tvMsg: TextView = itemView.findViewById(R.id.tv_itemComment_msg)
    val clReply: ConstraintLayout = itemView.findViewById(R.id.cl_itemComment_replies)
    val childSenderName: TextView = itemView.findViewById(R.id.tv_itemComment_senderName_child)
    val childDate: TextView = itemView.findViewById(R.id.tv_itemComment_date_child)
    val childMsg: TextView = itemView.findViewById(R.id.tv_itemComment_msg_child)
    val tvPasokh : TextView = itemView.findViewById(R.id.tv_pasokh)
    val tvNoPasokh : TextView = itemView.findViewById(R.id.tv_noPasokh)
  }

  /**
   * The type values are what getItemViewType returns and RecyclerView hands back to
   * onCreateViewHolder, so they must stay distinct.
   */
  enum class Types(val type: Int) {
    LOADING(0),
    DEFAULT_HORIZ(1),
    DEFAULT_VERT(2),
    MORE(3)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

    // Vertical and horizontal rows share DefaultViewHolder but use different layouts, which is why
    // binding checks itemViewType again.
    return if (viewType == Types.DEFAULT_VERT.type) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.c_item_comment, parent, false)
      DefaultViewHolder(view)
    } else if (viewType == Types.DEFAULT_HORIZ.type) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.c_item_comment_horiz, parent, false)
      DefaultViewHolder(view)
    } else if (viewType == Types.LOADING.type) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_loading_comment, parent, false)
      LoadingViewHolder(view)
    } else if (viewType == Types.MORE.type) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.c_item_comment_more_horiz, parent, false)
      MoreViewHolder(view)
    } else {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.c_item_comment_more_horiz, parent, false)
      LoadingViewHolder(view)
    }
  }

  /**
   * Preview with seven items: getItemCount gives 6, positions 0 to 4 are comments and 5 is MORE.
   * Dialog with ten items: count is 11 and position 10, equal to list.size, is LOADING, so no list
   * index is read for it.
   */
  override fun getItemViewType(position: Int): Int {
    return if (!isDialog) {
      if (position == 5) Types.MORE.type
      else Types.DEFAULT_HORIZ.type
    } else {
      if (position == list.size)
        Types.LOADING.type
      else
        Types.DEFAULT_VERT.type
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder.itemViewType == Types.DEFAULT_VERT.type || holder.itemViewType == Types.DEFAULT_HORIZ.type) {
      (holder as DefaultViewHolder).apply {

        // A null or empty userName falls back to a fixed placeholder text.
        tvSenderName.text = if (list[position].userName != null && list[position].userName!!.isNotEmpty())
          list[position].userName
        else "بدون نام"

        tvDate.text = list[position].date

        tvMsg.text = list[position].message

        // The block runs in tvMsg.post after this bind returns and reads list[position] again
        // then, so the list must still hold that index when it runs.
        if (holder.itemViewType == Types.DEFAULT_HORIZ.type)
          tvMsg.post {
            if (list[position].children.isNullOrEmpty()) {
              // Without a reply the message gets 7 lines; with one it shrinks to 2 or 3 lines to
              // make room for the reply block.
              tvMsg.setLines(7)
              clReply.visibility = View.GONE
              if (isComment) {
                tvPasokh.visibility = View.GONE
                tvNoPasokh.visibility = View.GONE
              } else {
                tvPasokh.visibility = View.VISIBLE
                tvNoPasokh.visibility = View.VISIBLE
              }
            } else {
              if (isComment) {
                tvPasokh.visibility = View.GONE
                tvNoPasokh.visibility = View.GONE
              } else {
                tvPasokh.visibility = View.GONE
                tvNoPasokh.visibility = View.GONE
              }
              tvMsg.setLines(if (isComment) 2 else 3)
              clReply.visibility = View.VISIBLE
              // Only the first child is shown; its date, message and userName must be non-null or
              // the !! throws.
              childDate.text = list[position].children!![0].date!!
              childMsg.text = list[position].children!![0].message!!
              // Questions get a fixed prefix before the replier's name; comments show the name
              // alone.
              childSenderName.text =
                "${if (isComment) "" else "پاسخ: "}${list[position].children!![0].userName!!}"
              childMsg.post { childMsg.setLines(2) }
            }
          }
        else tvMsg.post {
          if (list[position].children.isNullOrEmpty()) {
            if (isComment) {
              tvPasokh.visibility = View.GONE
              tvNoPasokh.visibility = View.GONE
            } else {
              tvPasokh.visibility = View.VISIBLE
              tvNoPasokh.visibility = View.VISIBLE
            }
            clReply.visibility = View.GONE
          } else {
            if (isComment) {
              tvPasokh.visibility = View.GONE
              tvNoPasokh.visibility = View.GONE
            } else {
              tvPasokh.visibility = View.GONE
              tvNoPasokh.visibility = View.GONE
            }
            clReply.visibility = View.VISIBLE
            childDate.text = list[position].children!![0].date!!
            childMsg.text = list[position].children!![0].message!!
            childSenderName.text =
              "${if (isComment) "" else "پاسخ: "}${list[position].children!![0].userName!!}"
          }
        }
      }
    } else if (holder is LoadingViewHolder) {
      holder.apply {
        // When getCommentsFail is set, the retry listener below replaces this one, so a bound row
        // has only one of them active.
        tvLoadMore.setOnClickListener {
          tvLoadMore.animate().alpha(0f).setDuration(Setting.animationDuration).withEndAction {
            tvLoadMore.visibility = View.GONE
            setVisible(animLoading)
          }
          // The page request starts at once; the label's fade-out and the spinner's fade-in run
          // alongside it.
          if (isComment)
            (mContext as SpecialProfileActivity).getNextCommentPage()
          else
            (mContext as SpecialProfileActivity).getNextQuestionPage()
        }

        // getCommentsFail takes priority over isEnded. A failed load always shows the retry label;
        // otherwise the spinner of the last tap is hidden.
        if (!getCommentsFail) {
          setGone(animLoading)
          if (!isEnded) {
            setVisible(tvLoadMore)
          } else {
            setGone(tvLoadMore)
          }
        } else {
          setGone(animLoading)
          setVisible(tvLoadMore)
          // Retry clears the flag first, so the next bind of this row takes the normal paging
          // branch.
          tvLoadMore.setOnClickListener {
            getCommentsFail = false
            setGone(tvLoadMore)
            setVisible(animLoading)
            if (isComment) {
              (mContext as SpecialProfileActivity).getNextCommentFailed()
            } else {
              (mContext as SpecialProfileActivity).getNextQuestionFailed()
            }
          }
        }


      }
    } else if (holder is MoreViewHolder) {
      holder.base.setOnClickListener {
        if (isComment) {
          (mContext as SpecialProfileActivity).showCommentsDialog()
        } else {
          (mContext as SpecialProfileActivity).showQuestionsDialog()
        }
      }
    }
  }

  /**
   * Preview caps at 6 rows, five items and the MORE tile; the dialog adds one LOADING row after
   * all items, so an empty list still yields a count of 1.
   */
  override fun getItemCount(): Int {
    return if (isDialog) list.size + 1
    else if (list.size > 5) 6
    else list.size
  }

  /**
   * Fades the view out, then sets GONE once the animation ends, with the duration taken from
   * Setting.animationDuration.
   */
  private fun setGone(view: View) {
    view.animate().alpha(0f).setDuration(Setting.animationDuration).withEndAction {
      view.visibility = View.GONE
    }
  }

  /**
   * Fades the view to full alpha and marks it VISIBLE only when the animation ends.
   */
  private fun setVisible(view: View) {
    view.animate().alpha(1f).setDuration(Setting.animationDuration).withEndAction {
      view.visibility = View.VISIBLE
    }
  }

}
