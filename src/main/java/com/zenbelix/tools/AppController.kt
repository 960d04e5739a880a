/*
 * Holds the application-wide startup work and a set of static helpers in the companion object. The
 * instance stores itself in the companion when it is constructed, and every helper reads the
 * application context through it, so the helpers work only once the Application object exists.
 * onCreate starts local storage, Firebase with two topic subscriptions and the file downloader,
 * and on Lollipop and later it also starts crash reporting. Each regex getter builds its pattern
 * on the first call and returns the same object after that.
 */
package com.zenbelix.tools

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LifecycleObserver
import androidx.multidex.MultiDex
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.liulishuo.filedownloader.FileDownloader
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes
import io.paperdb.Paper
import java.io.File

class AppController: Application(), LifecycleObserver
{
	// Runs at construction, before attachBaseContext and onCreate, so companion helpers can reach
	// the context from then on.
	init	{	instance = this	}

	override	fun	onCreate()
	{
		super.onCreate()
		Paper.init(this)
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
		// Firebase must be initialised before the messaging instance below is requested.
		FirebaseApp.initializeApp(this)
		FirebaseMessaging.getInstance().subscribeToTopic("App")
		FirebaseMessaging.getInstance().subscribeToTopic("AppAndroid")
		FileDownloader.setupOnApplicationOnCreate(this)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			// Crash reporting starts only on API 21 and above, and older devices run without it.
			AppCenter.start(this, "YOUR_APPCENTER_APP_SECRET", Crashes::class.java)
	}

	override	fun	attachBaseContext(base: Context)
	{
		super.attachBaseContext(base)
		// Installed right after the base context is attached, so classes in secondary dex files
		// can load before onCreate runs.
		MultiDex.install(this)
	}

	companion object	{
		private	var	instance: AppController?	= null									/** THIS HAS INIT (USE ONLY IN THIS CLASS) **/
		private	val	context					get() = instance!!.applicationContext	/** THIS HAS INIT (USE ONLY IN THIS CLASS) **/
		private	var	mFirebaseAnalytics:				FirebaseAnalytics?	= null
		private	var	imageUrlRegex:					Regex?				= null
		private	var	mp4UrlRegex:					Regex?				= null
		private	var	sepehrRegex:					Regex?				= null
		private	var	iframeRegex:					Regex?				= null
		private	var	imgContainerRegex:				Regex?				= null

		fun	hasNetwork() : Boolean
		{
			// The result is true only when the service exists and reports an active network.
			val	connectivityManager	= context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
			return (connectivityManager != null && connectivityManager.activeNetworkInfo != null)
		}

		fun	getCacheDir() : File	= context.cacheDir

		fun	sendToFirebaseAnalytics(name: String)
		{
			// The analytics instance is fetched once and kept for later events.
			if (mFirebaseAnalytics == null)
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
			val	bundle = Bundle()
			// The given name is sent as the content type of a SELECT_CONTENT event.
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, name)
			mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
		}

		fun	getImageUrlRegex(): Regex
		{
			if (imageUrlRegex == null)
				imageUrlRegex = "(http(s?):)([/|.|\\w])*\\.(?:jpg|png)".toRegex()
			return imageUrlRegex!!
		}

		fun	getMp4Regex(): Regex
		{
			if (mp4UrlRegex == null)
				mp4UrlRegex = "(http(s?):)([/.\\w-])*\\.mp4".toRegex()
			return mp4UrlRegex!!
		}

		fun	getSepehrRegex(): Regex
		{
			if (sepehrRegex == null)
				// Matches '{', any one character, 'sepe', then word characters up to '}', as in
				// {:sepehr1}.
				sepehrRegex = "(\\{.sepe)([\\w])*\\}".toRegex()
			return sepehrRegex!!
		}

		fun	getIframeRegex(): Regex
		{
			if (iframeRegex == null)
				// The pattern is greedy and has no DOTALL, so it spans from the first <iframe to
				// the last </iframe> on the same line only.
				iframeRegex = "(<iframe).*<\\/iframe>".toRegex()
			return iframeRegex!!
		}

		fun	getImgContainerRegex(): Regex
		{
			if (imgContainerRegex == null)
				// Needs a tag before the closing </a> and a second tag that holds the width, with
				// optional strong tags around it. For example, <a href="x"><img width="125"
				// src="y"></a> matches.
				imgContainerRegex = "<([^<]*)(<strong>)?<([^<]*)(width\\=\\\"(12[0-9]|130)\\\")([^<]*)(<\\/strong>)?<\\/a>".toRegex()	/* image width must be from 120 to 130 px */
			return imgContainerRegex!!
		}

		/**
		 * Names of the stored magazine categories and their sub-categories, the ones related news
		 * is matched against.
		 */
		val	activeCats: List<String>	get() = Setting.getIrCatList().flatMap { cat -> listOf(cat.name) + cat.subCat.map { it.name } }
	}
}
