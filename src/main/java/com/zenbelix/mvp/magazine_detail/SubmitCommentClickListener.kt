/*
 * Sends a comment from the comment dialog. The name comes from the field passed in at
 * construction, and the message comes from the activity's dialogComment, which must already exist.
 * An empty message only shows a toast. Otherwise the loading bar is shown, the send view is
 * disabled and both texts go to the presenter.
 */
package com.zenbelix.mvp.magazine_detail

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.zenbelix.R
import com.zenbelix.tools.Setting
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

internal class SubmitCommentClickListener(private val outer: SendCommentClickListener,
                                          private val etName: EditText,
                                          private val cbSave: CheckBox) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val name = etName.text.toString()
        val comment = (outer.activity.dialogComment!!
            .findViewById<View>(R.id.et_comment_dialog_msg) as EditText).text.toString()

        if (comment.isEmpty()) outer.activity.toast("لطفا متن نظرتان را وارد کنید")
        else {
            with(outer.activity) {
                (dialogComment!!.findViewById<View>(R.id.anim_dialog_comment_loading) as MaterialProgressBar)
                    .setVisible()
            }
            (outer.activity.dialogComment!!
                .findViewById<View>(R.id.tv_comment_dialog_send) as TextView).isEnabled = false

            outer.activity.presenter.addCommentPTM(name, comment, null, false)

            // The name is stored only when the save box is ticked and the name is non-empty, so a
            // blank name never replaces the saved one.
            if (cbSave.isChecked && name.isNotEmpty()) Setting.setUserName(name)
        }
    }
}
