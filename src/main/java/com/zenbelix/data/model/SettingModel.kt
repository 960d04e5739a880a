package com.zenbelix.data.model

import android.graphics.drawable.Drawable

/**
 * A row of the settings page: its icon and its title.
 */
class SettingModel(
    val iv: Drawable,
    val title: String,
)
