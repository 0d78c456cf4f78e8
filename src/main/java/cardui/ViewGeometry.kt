package cardui

import android.graphics.PointF
import android.graphics.RectF
import android.view.View

/**
 * The view's bounds in its parent, including its translation, so a dragged card reports where it
 * is drawn.
 */
fun viewRect(view: View): RectF = RectF(view.x, view.y, view.x + view.width, view.y + view.height)

/** The centre of [viewRect]. */
fun viewCenter(view: View): PointF = PointF(view.x + view.width / 2f, view.y + view.height / 2f)
