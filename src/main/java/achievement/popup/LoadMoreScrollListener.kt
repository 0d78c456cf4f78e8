package achievement.popup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * On scrolling near the end of the list,
 * calls [LoadCondition.canLoadMore] to try loading more.
 */
class LoadMoreScrollListener(private val layoutManager: LinearLayoutManager, private val callback: LoadCondition) : RecyclerView.OnScrollListener() {

    fun interface LoadCondition {
        fun canLoadMore(): Boolean
    }

    /**
     * getAndSet lets only one caller pass until loading is set back to false.
     */
    var loading = AtomicBoolean(false)

    // when set, no further loading is attempted
    var becomeFlat = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        tryLoadMore()
    }

    fun tryLoadMore() {

        // When canLoadMore returns true, loading stays true and blocks later attempts until it is
        // reset from outside.
        if (loading.getAndSet(true)) {
            // is loading
            return
        }

        // Loading is tried only when itemCount is at most the last visible position + 2, so
        // position 10 allows up to 12 items.
        if (layoutManager.itemCount <= layoutManager.findLastVisibleItemPosition() + 2
            && becomeFlat.not()) {
            if (callback.canLoadMore().not()) {
                // nothing started loading, allow future loading
                loading.set(false)
            }
        } else {
            // is not the end of the list, allow future loading
            loading.set(false)
        }
    }
}
