/*
 * Closes the dialog supplied at construction each time the listened view is clicked.
 */
package com.zenbelix.mvp.magazine_detail

import android.app.Dialog
import android.view.View

internal class DismissDialogClickListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}
