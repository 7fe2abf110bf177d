/*
 * Renders this layout and its children in grayscale by routing drawing through an offscreen layer
 * whose paint has a zero-saturation filter; on API levels below 21 nothing is filtered.
 */
package com.tallario.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout

// Draws itself and its children desaturated (grayscale).
class GrayWhiteSkinFrameLayout : FrameLayout {

    private val paint: Paint = Paint()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val cm = ColorMatrix()
        // Saturation 0 maps every color to gray.
        cm.setSaturation(0f)
        val filter = ColorMatrixColorFilter(cm)
        paint.colorFilter = filter
    }

    override fun dispatchDraw(canvas: Canvas?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null bounds layer covers the whole canvas; the restore below composites it through
            // the filter, so the two calls must stay paired.
            canvas?.saveLayer(null, paint)
        }
        super.dispatchDraw(canvas)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas?.restore()
        }
    }

    override fun draw(canvas: Canvas?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Also wraps the background and foreground that draw paints.
            canvas?.saveLayer(null, paint)
        }
        super.draw(canvas)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas?.restore()
        }
    }

}
