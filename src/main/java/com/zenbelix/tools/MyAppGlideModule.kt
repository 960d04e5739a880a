/*
 * Registers an empty AppGlideModule so that Glide's annotation processor generates the app's Glide
 * API.
 */
package com.zenbelix.tools

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class	MyAppGlideModule: AppGlideModule()
