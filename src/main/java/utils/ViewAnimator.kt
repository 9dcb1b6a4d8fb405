package utils

import android.view.View

object ViewAnimator {
    /** Grows the view to [scale] and back within [durationMs]. */
    fun pulse(view: View, scale: Float, durationMs: Long) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(durationMs / 2).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(durationMs / 2)
        }
    }
}
