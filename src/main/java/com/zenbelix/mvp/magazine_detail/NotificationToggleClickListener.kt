/*
 * On each click, flips the notification-enabled setting through Setting and then closes the dialog
 * supplied at construction.
 */
package com.zenbelix.mvp.magazine_detail

import android.app.Dialog
import android.view.View
import com.zenbelix.tools.Setting

internal class NotificationToggleClickListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        Setting.toggleEnableNotification()
        dialog.dismiss()
    }
}
