/*
 * On a refresh click, brings back the loading animation in place of the refresh icon and sends the
 * request again, which reports to TopArticlesListCallback.
 */
package com.zenbelix.mvp

import android.view.View
import kotlinx.android.synthetic.main.activity_top_articles.*

class TopArticlesRetryListener(val callback: TopArticlesListCallback) : View.OnClickListener {
  override fun onClick(v: View?) {
    callback.activity.run {
      setGone(iiv_loading_refresh)
      setVisible(anim_loading)
      setVisible(iv_loading)
    }

    callback.activity.getList()
  }
}
