/*
 * Gives the image rounded top corners and square bottom corners. It paints the source through a
 * shader twice: first a rounded rectangle one diameter tall at the top, then a plain rectangle
 * from radius down to the bottom that covers the lower arcs. The source bitmap is recycled, since
 * a new one is returned.
 */
package app.iaa

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

internal class RoundedTransformation(private val radius: Int, private val margin: Int) : Transformation {
    private val diameter: Int = radius * 2

    /**
     * Picasso caches transformed images by this key, so the key must change whenever radius or
     * margin changes.
     */
    override fun key(): String {
        return "RoundedTransformation(radius=$radius, margin=$margin, diameter=$diameter, cornerType=TOP)"
    }

    override fun transform(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        // Rounded corners on top, square corners below
        val rect = RectF((margin).toFloat(), (margin).toFloat(), (width - margin).toFloat(), (margin + diameter).toFloat())
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)

        // For example, with radius 18 and margin 0 the top shape spans y 0 to 36. This rectangle
        // spans y 18 to the full height and squares off the lower corners.
        val bottomRect = RectF(
            (0 + margin).toFloat(),
            (margin + radius).toFloat(),
            (width - margin).toFloat(),
            height.toFloat() - 0
        )
        canvas.drawRect(bottomRect, paint)

        source.recycle()
        return output
    }
}
