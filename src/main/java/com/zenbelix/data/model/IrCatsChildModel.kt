/*
 * A Parcelable pair of id and name; writeToParcel and CREATOR must handle the two fields in the
 * same order.
 */
package com.zenbelix.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A magazine sub-category. It travels inside IrCatsMainModel, in Intents and in Paper, so every
 * parameter has a default value.
 */
class IrCatsChildModel(
    @SerializedName("id")
    val id: String = "",

    @SerializedName("name")
    val name: String = "",
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    /**
     * No file descriptors are inside, so no content flags are set.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IrCatsChildModel> {
            // Reads id and then name, the order writeToParcel wrote them; the !! holds because
            // both were written non-null.
            override fun createFromParcel(parcel: Parcel) = IrCatsChildModel(parcel.readString()!!, parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<IrCatsChildModel>(size)
        }
    }
}
