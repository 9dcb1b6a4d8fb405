/*
 * Shows a centred ProgressBar over an activity's content while active allows it. Setting active to
 * false removes any overlay at once.
 */
package controller

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A progress overlay over the activity; it shows only while [active]. */
class LoadingController(private val activity: Activity) {
    var overlay: View? = null
        private set
    var active = false
        set(value) {
            field = value
            if (!value) hideLoading()
        }

    fun showLoading() {
        // Does nothing while inactive or when an overlay is already showing, so repeated calls add
        // only one view.
        if (!active || overlay != null) return
        overlay = ProgressBar(activity).also {
            activity.addContentView(it, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    fun hideLoading() {
        overlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlay = null
    }
}
