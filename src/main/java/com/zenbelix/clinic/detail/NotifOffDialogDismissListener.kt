/*
 * A click listener that only dismisses the dialog passed in at construction.
 */
package com.zenbelix.clinic.detail

import android.app.Dialog
import android.view.View

class NotifOffDialogDismissListener(private val dialog: Dialog): View.OnClickListener
{
    override fun onClick(v: View?) { dialog.dismiss() }
}
