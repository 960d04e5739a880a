/*
 * Gives read and write access to an activity's comment dialog through a Kotlin property-reference
 * object bound to that activity.
 */
package com.zenbelix.clinic.detail

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound property reference to SpecialProfileActivity.dialogComment
internal class DialogCommentProperty(instance: SpecialProfileActivity): MutablePropertyReference0Impl(instance, SpecialProfileActivity::class.java,
    "dialogComment", "getDialogComment()Landroid/app/Dialog;", 0)
{
    /**
     * Reads the receiver activity's current dialogComment.
     */
    override fun get(): Any? { return (receiver as SpecialProfileActivity).dialogComment }
    /**
     * The cast to Dialog throws on null or on any other type.
     */
    override fun set(value: Any?)
    {
        (receiver as SpecialProfileActivity).dialogComment = value as Dialog
    }
}
