/*
 * Bridge given to a WebView so that page scripts can open the native photo viewer and video
 * player. Both methods start an activity from the given context, passing values taken from the
 * script's string arguments.
 */
package com.zenbelix.tools

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import com.zenbelix.mvp.photoViewer.PhotoViewerActivity
import java.util.ArrayList

class	WebAppInterface(private val mContext: Context, private var pics: ArrayList<String>?)
{
	/** Open the photo viewer from the web page  */
	@JavascriptInterface
	fun	showImage(pos: String) = mContext.startActivity(Intent(mContext, PhotoViewerActivity::class.java).putExtra("POS", pos).putExtra("IMAGES", pics))

	@JavascriptInterface
	fun	showVideo(urlTitle: String)
	{
		// Text before the first "mp4" is sent as V_URL and the rest as V_T. If "mp4" is absent,
		// substringBefore and substringAfter both return the whole string.
		val	url		= urlTitle.substringBefore("mp4")
		val	title	= urlTitle.substringAfter("mp4")
		mContext.startActivity(Intent(mContext, VideoPlayerActivity::class.java).putExtra("V_URL", url).putExtra("V_T", title))
	}
}
