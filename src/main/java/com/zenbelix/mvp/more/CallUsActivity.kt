/*
 * Shows a contact screen whose icons and text rows each start a separate external intent when
 * tapped. Three image taps open web addresses with ACTION_VIEW, three text taps open the dialer
 * with a number already filled in, and one text tap opens an email composer. The listeners are
 * independent of one another and keep no shared state, so their order here does not matter.
 */
package com.zenbelix.mvp.more

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zenbelix.R
import com.zenbelix.mvp.base.BaseActivity

class CallUsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_us)

        // Back closes only this activity, returning to whichever screen started it.
        findViewById<ImageView>(R.id.ic_toolbar_back).setOnClickListener { finish() }
        // Each link wraps startActivity in try/catch, so a missing browser or a malformed intent
        // ends the tap with no effect instead of crashing the screen.
        findViewById<ImageView>(R.id.iv_callUs_instagram).setOnClickListener {
            try {
                startActivity(
                    Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.instagram.com/examplemag"))
                )
            } catch (e: Exception) {

            }
        }
        findViewById<ImageView>(R.id.iv_callUs_telegram).setOnClickListener {
            try {
                startActivity(
                    Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://telegram.me/examplemag"))
                )
            } catch (e: Exception) {

            }
        }
        findViewById<ImageView>(R.id.iv_callUs_webSite).setOnClickListener {
            try {
                startActivity(
                    Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://magazine.example"))
                )
            } catch (e: Exception) {

            }
        }

        // ACTION_DIAL fills in the number without placing the call, so the user still has to
        // confirm in the dialer.
        findViewById<TextView>(R.id.tv_callUs_tahririe).setOnClickListener {
            startActivity(Intent(Intent.ACTION_DIAL,Uri.parse("tel:02100000001")))
        }
        findViewById<TextView>(R.id.tv_callUs_tablighat).setOnClickListener {
            startActivity(Intent(Intent.ACTION_DIAL,Uri.parse("tel:02100000002")))
        }
        findViewById<TextView>(R.id.tv_callUs_fanni).setOnClickListener {
            startActivity(Intent(Intent.ACTION_DIAL,Uri.parse("tel:02100000003")))
        }
        findViewById<TextView>(R.id.tv_callUs_nazarat).setOnClickListener {
            try {
                // Uri.fromParts builds a mailto URI, and SENDTO with that scheme narrows the
                // chooser to apps that handle mail addressing.
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@magazine.example", null)))
            } catch (ignored: ActivityNotFoundException) {
                // Only ActivityNotFoundException is caught here, and the toast tells the user why
                // nothing opened.
                toast("اپلیکیشنی برای ارسال ایمیل یافت نشد!")
            }

        }
    }

}
