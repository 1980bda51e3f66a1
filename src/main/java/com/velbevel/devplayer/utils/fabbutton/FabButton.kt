/*
 * Draws progress as a white 8-pixel ring arc; setProgress stores the value and invalidate
 * schedules a redraw.
 */
package com.velbevel.devplayer.utils.fabbutton

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Round button that draws its progress (0 to 100) as a ring.
 */
class FabButton(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 8f
    }

    fun setProgress(value: Float) {
        progress = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The arc starts at the top and sweeps 3.6 degrees per unit clockwise, so 25 draws a
        // quarter ring. The 8-pixel inset keeps the stroke inside the view.
        canvas.drawArc(8f, 8f, width - 8f, height - 8f, -90f, 3.6f * progress, false, paint)
    }
}
