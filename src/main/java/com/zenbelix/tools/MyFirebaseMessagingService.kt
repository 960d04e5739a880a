/*
 * Receives Firebase data messages and turns them into notifications, settings changes or the
 * removal of shown notifications. onMessageReceived checks the payload in a fixed order: an alert
 * text first, then a url together with a message, then a data_type. Only the first case that
 * applies is handled. The two notification cases return early when the user has turned
 * notifications off, and both go through createNotification, which logs an analytics event, builds
 * the tap action and posts the notification. The NotificationManager is fetched once and kept in a
 * field that both paths share.
 */
package com.zenbelix.tools

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zenbelix.R
import com.zenbelix.mvp.main.MainActivity

class	MyFirebaseMessagingService: FirebaseMessagingService()
{
	private	var	notifManager:						NotificationManager?	= null
	/**
	 * This value never changes, so every post uses id 0 and a new notification replaces the one
	 * still showing.
	 */
	private	var	notifyId							= 0
	/**
	 * Bodies longer than this get an expandable big-text style: a 40-character body expands, but a
	 * 38-character one does not.
	 */
	private	val	notificationMaxChar					= 38

	override	fun	onNewToken(token: String)
	{
		// The new token is passed only to the superclass, and nothing here stores or sends it.
		super.onNewToken(token)
	}

	override	fun	onMessageReceived(remoteMessage: RemoteMessage)
	{
		super.onMessageReceived(remoteMessage)
		val	data = remoteMessage.data
		// Messages that carry no data entries are ignored.
		if (data.isEmpty())
			return
		val	dataType	= data["data_type"]
		if (!data["alert"].isNullOrEmpty())
		{
			if (!Setting.isNotificationEnable())					// Show notification depending on user settings
				return
			val	message	= data["alert"]
			val	msgId	= data["id"]
			val	title	= data["title"]
			// Any value starting with 't', such as "true", mutes the notification, while "false"
			// or a missing entry does not.
			val	isMute	= data["mute"]?.startsWith('t') == true
			// Set when the type entry starts with show_ad, for example show_ad_main, and
			// MainActivity receives it as IS_CLINIC.
			val	isClinic= data.containsKey("type") && data["type"]?.startsWith("show_ad") == true
			createNotification(message, msgId, title, isMute, null, isClinic)
		}
		else if (!data["url"].isNullOrEmpty() && !data["message"].isNullOrEmpty())
		{
			if (!Setting.isNotificationEnable())					// Show notification depending on user settings
				return
			val	message	= data["message"]
			val	msgId	= data["id"]
			val	title	= data["title"]
			val	isMute	= data["mute"]?.startsWith('t') == true
			val	msgUrl	= data["url"]
			// Here the clinic flag is false, and the url makes a tap open that address instead of
			// MainActivity.
			createNotification(message, msgId, title, isMute, msgUrl, false)
		}
		else if (!dataType.isNullOrEmpty())
		{
			// RemoteConfig and hide messages are acted on whatever the notification setting is.
			if (dataType == "RemoteConfig")
			{
				// A RemoteConfig message without a "value" entry reads as an empty value.
				val	value = data["value"].orEmpty()
				// The four flags are set to true for a value starting with 't' and to false
				// otherwise. db_version marks a new database whatever its value, and any name not
				// listed is ignored.
				when (data["name"])
				{
					"bottom_ads"		-> Setting.setBottomBannerVisibility(value.startsWith('t'))
					"inner_ads"			-> Setting.setCentralBannerVisibility(value.startsWith('t'))
					"is_maintenance"	-> Setting.setMaintenance(value.startsWith('t'))
					"is_force_update"	-> Setting.setForceUpdate(value.startsWith('t'))
					"db_version"		-> Setting.setNewDatabaseAvailable(true)
					"app_version"		->
					{
						// A non-numeric value becomes 0 and so never signals an update. A value of
						// "3021" sets the flag, while "3020" clears it.
						val	newAppVer	= try { value.toInt() } catch (ignore: NumberFormatException) {0}
						Setting.setNewVersionAvailable(newAppVer > 3020)
					}
					else				-> Unit
				}
			}
			else if (dataType == "NotificationAction" && data["action"] == "hide")
			{
				// A hide action cancels every notification this app has posted, not just the
				// latest one.
				if (notifManager == null)
					notifManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
				if (notifManager != null)
					notifManager!!.cancelAll()
			}
		}
	}

	private	fun	createNotification(messageBody: String?, id: String?, title: String?, isMute: Boolean, url: String?, isClinic: Boolean)
	{
		// Logged before anything else, so it is counted even when the manager turns out to be
		// unavailable.
		AppController.sendToFirebaseAnalytics("NOTIFICATION_NOTIFIED")
		val	channelId	= getString(R.string.default_notification_channel_id)
		val	notifIntent	: PendingIntent
		if (url.isNullOrEmpty())
			// FLAG_CANCEL_CURRENT drops any earlier pending intent of this kind, so the new id and
			// clinic extras are the ones delivered. CLEAR_TOP brings back an existing MainActivity
			// instead of stacking another one.
			notifIntent	= PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java).putExtra("NOT_ID", id).putExtra("IS_CLINIC", isClinic).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT)
		else
		{
			val	intent = Intent(Intent.ACTION_VIEW)
			intent.data	= Uri.parse(url)
			// A tap hands the url to whichever app handles ACTION_VIEW for it.
			notifIntent	= PendingIntent.getActivity(this, 0, intent, 0)
		}

		if (notifManager == null)
			notifManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		if (notifManager == null)
			return
		val	notifBuilder: NotificationCompat.Builder
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The app's name is the channel name, whatever the message's title.
			val	notifChannel	= NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
			// The channel is created on every post, but an existing channel with this id keeps the
			// importance it already has.
			notifManager!!.createNotificationChannel(notifChannel)
			notifBuilder	= NotificationCompat.Builder(this, channelId).setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)).setSmallIcon(R.drawable.ic_notification).setColor(ContextCompat.getColor(applicationContext, R.color.purple))
			// Only the Android 8+ builder sets public visibility, so only there does the content
			// show on the lock screen.
			notifBuilder.setContentText(messageBody).setAutoCancel(true).setContentIntent(notifIntent).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
			if (messageBody != null && messageBody.length > notificationMaxChar)
				notifBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
		}
		else
		{
			notifBuilder	= NotificationCompat.Builder(this, channelId).setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)).setSmallIcon(R.drawable.ic_notification).setColor(ContextCompat.getColor(applicationContext, R.color.purple))
			notifBuilder.setContentText(messageBody).setAutoCancel(true).setContentIntent(notifIntent)
			if (messageBody != null && messageBody.length > notificationMaxChar)
				notifBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
		}

		// From Android 8 the channel's sound plays whatever the builder's sound is; silent stops it.
		if (isMute)
			notifBuilder.setSound(null).setSilent(true)
		else
			notifBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

		notifManager!!.notify(notifyId, notifBuilder.build())
	}
}
