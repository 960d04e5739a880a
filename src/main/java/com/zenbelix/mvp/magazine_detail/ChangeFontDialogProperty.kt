/*
 * Delegates every KMutableProperty0 member to the activity's changeFontDialog reference, so reads
 * and writes reach that property.
 */
package com.zenbelix.mvp.magazine_detail

import android.app.Dialog
import kotlin.reflect.KMutableProperty0

private class ChangeFontDialogProperty(activity: MagazineDetailActivity) :
    KMutableProperty0<Dialog> by activity::changeFontDialog
