/*
 * Builds one ImageView per URL when the pager asks for a page, loads it through Glide, and removes
 * it when the pager lets the page go. The view itself is the key object the pager tracks between
 * instantiateItem, isViewFromObject and destroyItem.
 */
package com.zenbelix.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.zenbelix.mvp.photoViewer.PhotoViewerActivity
import com.zenbelix.tools.GlideApp

/**
 * One page per image URL. isFullScreen is true in PhotoViewerActivity, where the whole image is
 * fitted on screen. In a profile's gallery (false) the image fills the page, and a tap opens it
 * in PhotoViewerActivity at the same position.
 */
class SimpleSliderAdapter(private val mContext: Context, private val images: List<String>, private val isFullScreen: Boolean) : PagerAdapter() {

    override fun getCount(): Int = images.size

    /**
     * instantiateItem returns the page view itself as its key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(mContext)
        imageView.scaleType = if (isFullScreen) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        GlideApp.with(mContext).load(images[position]).into(imageView)
        if (!isFullScreen) imageView.setOnClickListener {
            // The whole list is sent, with the position as a string under POS, so the viewer can
            // open on the tapped image; e.g. a tap on the third page sends POS "2".
            mContext.startActivity(Intent(mContext, PhotoViewerActivity::class.java)
                .putStringArrayListExtra("IMAGES", ArrayList(images)).putExtra("POS", position.toString()))
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key is the ImageView that instantiateItem added, so the cast always holds.
        container.removeView(`object` as View)
    }
}
