// Stand-in for PageIndicatorView (com.rd), which no registry here serves. The app only sets its
// visibility, so it is a plain view.
package com.rd

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Draws nothing and has no setCount or setSelection, unlike the library's view, which draws one
 * dot per page.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr)
