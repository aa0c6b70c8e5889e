package com.meltarix.portal.android.onlinestorage.utils

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

/**
 * Sends a view the touch events a gesture it holds on to would have ended with.
 */
object TouchEventDispatcher {

    /**
     * Lets go of whatever the view holds, e.g. a fast-scroll handle, before the screen changes.
     */
    @JvmStatic
    fun actionUp(view: View) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
}
