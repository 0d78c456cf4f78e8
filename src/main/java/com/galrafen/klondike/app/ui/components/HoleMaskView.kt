/*
 * Fills its area with backColor and cuts transparent rectangles through it for each entry in
 * holes, and lets a coroutine wait for one tap. Setting holes or backColor triggers a redraw.
 */
package com.galrafen.klondike.app.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class HoleMaskView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private val holePaint = Paint().apply {
        color = 0xffffffff.toInt()
        // DST_OUT erases whatever lies under each drawn rectangle, and only this paint's alpha
        // matters.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    var holes = listOf<RectF>()
        set(value) {
            field = value
            invalidate()
        }

    var backColor = Int.MIN_VALUE
        set(value) {
            field = value
            invalidate()
        }

    init {
        // FrameLayout skips onDraw by default, so drawing must be enabled.
        setWillNotDraw(false)
        // An offscreen layer keeps the DST_OUT erasing inside this view's own pixels instead of
        // clearing content drawn beneath it.
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    /**
     * Suspends until the next click on this view, and replaces any click listener already set.
     */
    suspend fun awaitClick() {
        suspendCoroutine<Unit>{ c ->
            setOnClickListener {
                // Removing the listener first means a second tap cannot resume the same
                // continuation twice, which would throw.
                setOnClickListener(null)
                c.resume(Unit)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Fill the background, then cut out the holes
        canvas.apply {
            drawColor(backColor)
            holes.forEach {
                drawRect(it, holePaint)
            }
        }
    }
}
