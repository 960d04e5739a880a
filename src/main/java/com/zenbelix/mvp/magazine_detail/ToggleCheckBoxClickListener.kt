/*
 * Flips the given checkbox on each click, letting another view, such as its label, toggle it.
 */
package com.zenbelix.mvp.magazine_detail

import android.view.View
import android.widget.CheckBox

internal class ToggleCheckBoxClickListener(
    private val cbSave: CheckBox) : View.OnClickListener {
    override fun onClick(v: View) = cbSave.toggle()
}
