/*
 * The appdata reply, made of one list each of magazine categories, tools and clinic categories, as
 * Gson fills them.
 */
package com.zenbelix.data.model

import com.google.gson.annotations.SerializedName

class AppDataModel(
    @SerializedName("magazine")
    val magazine: ArrayList<IrCatsMainModel>,

    @SerializedName("tools")
    val tools: ArrayList<ToolsModel>,

    @SerializedName("clinic")
    val clinic: ArrayList<ComCatsMainModel>,
)
