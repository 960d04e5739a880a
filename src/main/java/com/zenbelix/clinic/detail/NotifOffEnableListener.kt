/*
 * A click listener that toggles the notification setting and then closes its dialog.
 */
package com.zenbelix.clinic.detail

import android.app.Dialog
import android.view.View
import com.zenbelix.tools.Setting

class NotifOffEnableListener(private val dialog: Dialog): View.OnClickListener
{
    override fun onClick(v: View?)
    {
        // Toggles the setting first, so the change happens even though the dialog closes on the
        // same click.
        Setting.toggleEnableNotification()
        dialog.dismiss()
    }
}
