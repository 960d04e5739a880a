/*
 * Base fragment that keeps the host activity from attach in mActivity and offers fade-out and
 * fade-in helpers for views.
 */
package com.zenbelix.mvp.base

import android.content.Context
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.zenbelix.tools.Setting

open class BaseFragment:Fragment() {
    lateinit var mActivity: FragmentActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // For any other host mActivity stays unset, and reading it then throws.
        if(context is FragmentActivity)
            mActivity = context
        else
            Log.e("testt","mActivity in BaseFragment is null!")
    }
    /**
     * Unlike BaseActivity's version, this does not post to the UI thread, so callers must already
     * be on it.
     */
    fun setGone(view: View) {
        view.animate()
            .alpha(0f)
            .setDuration(Setting.animationDuration)
            .withEndAction {
                view.visibility = View.GONE
            }
    }

    fun setVisible(view: View) {
        view.animate()
            .alpha(1f)
            .setDuration(Setting.animationDuration)
            .withEndAction {
                view.visibility = View.VISIBLE
            }
    }
}
