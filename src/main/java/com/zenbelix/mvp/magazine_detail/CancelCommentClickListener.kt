/*
 * Closes the activity's comment dialog on click; dialogComment must already be non-null when this
 * fires.
 */
package com.zenbelix.mvp.magazine_detail

import android.view.View

internal class CancelCommentClickListener(private val outer: SendCommentClickListener) :
    View.OnClickListener {
    override fun onClick(v: View?) = outer.activity.dialogComment!!.dismiss()
}
