/*
 * Opens the magazine comment dialog, building it on the first click and reusing it afterwards. The
 * dialog is kept in the activity's dialogComment field, which CancelCommentClickListener and
 * SubmitCommentClickListener read back through this listener's activity. On creation the name
 * field is prefilled with the saved user name, and the save, cancel and send views get their
 * listeners.
 */
package com.zenbelix.mvp.magazine_detail

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.zenbelix.R
import com.zenbelix.tools.AppController
import com.zenbelix.tools.Setting

class SendCommentClickListener(val activity: MagazineDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppController.sendToFirebaseAnalytics("magazine_send_comment_button")

        // A non-null dialog already has its listeners wired, so only the message is cleared; the
        // name field keeps its earlier text.
        if (activity.dialogComment != null) {
            (activity.dialogComment!!.findViewById<View>(R.id.et_comment_dialog_msg) as EditText).setText("")
            activity.dialogComment!!.show()
        } else {
            activity.dialogComment = Dialog(activity).apply {
                // The no-title feature must be requested before setContentView, since Android
                // rejects window feature requests after content is set.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.dialog_send_comment)
            }

            val etName = activity.dialogComment!!.findViewById<View>(R.id.et_comment_dialog_name) as EditText
            val cbSave = activity.dialogComment!!.findViewById<View>(R.id.cb_comment_dialog_save) as CheckBox
            etName.append(Setting.getUserName())

            (activity.dialogComment!!.findViewById<View>(R.id.tv_comment_dialog_save) as TextView)
                .setOnClickListener(ToggleCheckBoxClickListener(cbSave))

            (activity.dialogComment!!.findViewById<View>(R.id.tv_comment_dialog_cancel) as TextView)
                .setOnClickListener(CancelCommentClickListener(this))

            (activity.dialogComment!!.findViewById<View>(R.id.tv_comment_dialog_send) as TextView)
                .setOnClickListener(SubmitCommentClickListener(this, etName, cbSave))

            activity.dialogComment!!.show()
        }
    }
}
