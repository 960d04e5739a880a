/*
 * Delegates every KMutableProperty0 member to the activity's changeBackColorDialog reference, so
 * reads and writes reach that property.
 */
package com.zenbelix.mvp.magazine_detail

import android.app.Dialog
import kotlin.reflect.KMutableProperty0

private class ChangeBackColorDialogProperty(activity: MagazineDetailActivity) :
    KMutableProperty0<Dialog> by activity::changeBackColorDialog
