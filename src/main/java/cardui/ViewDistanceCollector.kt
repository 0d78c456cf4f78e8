package cardui

import android.graphics.PointF
import android.view.View

/**
 * Collects, for each view overlapping [view], its distance to [view] paired with the given key,
 * skipping [ownId].
 * */
class ViewDistanceCollector(
    private val view: View,
    private val ownId: Int,
    private val distances: ArrayList<Pair<Float, Int>>
) : (View, Int) -> Unit {

    override fun invoke(v: View, i: Int): Unit {
        // Only views overlapping [view] count, except the entry for [ownId]
        if (viewRect(v).intersect(
                viewRect(view)
            )            &&
            i != ownId
        ) {
            val toCenter = viewCenter(v)
            val ownCenter = viewCenter(view)

            // Works on a copy so that toCenter is not shifted.
            val offset = PointF(toCenter.x, toCenter.y)
            offset.offset(-ownCenter.x, -ownCenter.y)

            // Distance between centres, e.g. centres (13,4) and (10,0) give 5.
            distances += offset.length() to i
        }
    }
}
