/*
 * Focus listener that enlarges a text view when it gains focus and colors its text with the accent
 * color. Width scales to the caller's factor and height to 1.02, both over 150 ms. Losing focus
 * animates both scales back to 1 and sets black text.
 */
package app.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import com.xplay.p2plustv.R

/**
 * scale is an absolute scaleX target: 1.1f widens to 110% of the laid-out width.
 */
class TextFocusListener(var textView: TextView?, var context: Context, var scale: Float) : View.OnFocusChangeListener {

    fun animateScaleX(scaleX: Float) {
        val animator = ObjectAnimator.ofFloat(textView, "scaleX", scaleX)
        animator.duration = 150
        animator.start()
    }

    /**
     * Each call starts a new animator from the current scaleY, so rapid focus changes continue
     * from the in-progress value.
     */
    fun animateScaleY(scaleY: Float) {
        val animator = ObjectAnimator.ofFloat(textView, "scaleY", scaleY)
        animator.duration = 150
        animator.start()
    }
    @SuppressLint("ResourceType")
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            animateScaleX(scale)
            animateScaleY(1.02f)

            textView?.setTextColor(getColor(context, R.color.colorAccent))
        } else {
            animateScaleX(1.0f)
            animateScaleY(1.0f)

            if (hasFocus) {
                val alpha: Float = if (hasFocus) {
                    0.6f // Anima para 0.6f quando em foco
                } else {
                    0.5f // Anima para 0.5f quando perder o foco
                }
                val animator2 = ObjectAnimator.ofFloat(textView, "alpha", alpha)
                animator2.duration = 150 // Ajuste a duração conforme necessário
                animator2.start()
            }

            textView?.setTextColor(getColor(context, R.color.colorBlack))
        }
    }
}
