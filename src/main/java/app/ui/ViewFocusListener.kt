/*
 * Focus listener that scales a generic view when it gains focus, width to the given factor and
 * height to 1.02 over 150 ms, and animates both back to 1 when focus is lost. It changes no colors
 * or backgrounds, unlike the button and text listeners.
 */
package app.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View

/**
 * Animations act on the view field, not the view passed to onFocusChange.
 */
class ViewFocusListener(var view: View?, var scale: Float) : View.OnFocusChangeListener {

    fun animateScaleX(scaleX: Float) {
        val animator = ObjectAnimator.ofFloat(view, "scaleX", scaleX)
        animator.duration = 150
        animator.start()
    }

    /**
     * Each call starts a new 150 ms animator from the current scaleY.
     */
    fun animateScaleY(scaleY: Float) {
        val animator = ObjectAnimator.ofFloat(view, "scaleY", scaleY)
        animator.duration = 150
        animator.start()
    }
    @SuppressLint("ResourceType")
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            animateScaleX(scale)
            animateScaleY(1.02f)
        } else {
            animateScaleX(1.0f)
            animateScaleY(1.0f)

            if (hasFocus) {
                val alpha: Float = if (hasFocus) {
                    0.6f // Anima para 0.6f quando em foco
                } else {
                    0.5f // Anima para 0.5f quando perder o foco
                }
                val animator2 = ObjectAnimator.ofFloat(view, "alpha", alpha)
                animator2.duration = 150 // Ajuste a duração conforme necessário
                animator2.start()
            }

        }
    }
}
