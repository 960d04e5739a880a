/*
 * Parcels id, name, image and the sub-category list, and rebuilds them in that order, with the
 * children going through IrCatsChildModel's CREATOR.
 */
package com.zenbelix.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A magazine category with its sub-categories. It is put in an Intent as CAT_MODEL and kept in
 * Paper, so every parameter has a default value.
 */
class IrCatsMainModel(
    @SerializedName("id")
    val id: String = "",

    @SerializedName("name")
    val name: String = "",

    @SerializedName("image")
    val image: String = "",

    @SerializedName("subCat")
    val subCat: ArrayList<IrCatsChildModel> = ArrayList(),
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image)
        // writeTypedList pairs with createTypedArrayList below, and each child is written by its
        // own writeToParcel.
        parcel.writeTypedList(subCat)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IrCatsMainModel> {
            // The four reads follow the write order exactly; swapping two of them would, say, put
            // the name into id without raising any error.
            override fun createFromParcel(parcel: Parcel) = IrCatsMainModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createTypedArrayList(IrCatsChildModel.CREATOR)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<IrCatsMainModel>(size)
        }
    }
}
