/*
 * Focus listener that widens a button by 2% over 150 ms and gives it the focused background with
 * white text when it gains focus. On losing focus it animates both scales back to 1 and restores
 * the unfocused background with accent-colored text.
 */
package app.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import com.xplay.p2plustv.R

/**
 * Animations and styling act on the button field rather than the view passed to onFocusChange.
 */
class ButtonFocusListener(var button: Button?, var context: Context) : View.OnFocusChangeListener {

    fun animateScaleX(scaleX: Float) {
        // With one value, ObjectAnimator treats it as the end value and starts from the current
        // scaleX, so a quick focus change reverses from the in-progress size.
        val animator = ObjectAnimator.ofFloat(button, "scaleX", scaleX)
        animator.duration = 150
        animator.start()
    }
    @SuppressLint("ResourceType")
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            animateScaleX(1.02f)
            button?.background = getDrawable(context,R.drawable.button1_drawable)
            button?.setTextColor((getColor(context,R.color.colorWhite)))
        } else {
            animateScaleX(1.0f)
            val animator = ObjectAnimator.ofFloat(button, "scaleY", 1f)
            animator.duration = 150
            animator.start()

            if (hasFocus) {
                val alpha: Float = if (hasFocus) {
                    0.6f // Anima para 0.6f quando em foco
                } else {
                    0.5f // Anima para 0.5f quando perder o foco
                }
                val animator2 = ObjectAnimator.ofFloat(button, "alpha", alpha)
                animator2.duration = 150 // Ajuste a duração conforme necessário
                animator2.start() }

            button?.background = getDrawable(context,R.drawable.button2_drawable)
            button?.setTextColor((getColor(context,R.color.colorAccent))) }
    }
}
