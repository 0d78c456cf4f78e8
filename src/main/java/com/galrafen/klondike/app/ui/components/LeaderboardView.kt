/*
 * A vertical RecyclerView that fills itself page by page through a caller-supplied dataLoader.
 * LoadMoreScrollListener asks canLoadMore, which posts the loader, and the loader answers by
 * calling addItems. addItems drops a trailing placeholder, appends the page and clears the loading
 * flag. Entries are nullable, and a null entry is drawn as a progress row.
 */
package com.galrafen.klondike.app.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.free.klondike.classic.solitaire.easy.card.game.R
import achievement.popup.LoadMoreScrollListener
import com.galrafen.klondike.app.data.LeaderboardEntry

class LeaderboardView(context: Context, attrs: AttributeSet)
    : RecyclerView(context, attrs), LoadMoreScrollListener.LoadCondition {

    private lateinit var infiniteScrollListener : LoadMoreScrollListener
    private lateinit var adapter : LeaderboardAdapter
    /**
     * Must be set after onFinishInflate, because adapter and listener are lateinit. A non-null
     * loader clears the list, resets becomeFlat and loading, and asks for a first page.
     */
    var dataLoader : ((LeaderboardView) -> Unit)? = null
        set(value) {
            field = value
            if(value != null) {
                // Clear existing items
                adapter.clearItems()
                // Load from new defined data loader
                infiniteScrollListener.becomeFlat = false
                infiniteScrollListener.loading.set(false)
                infiniteScrollListener.tryLoadMore()
            }
        }

    /**
     * Returns true after queueing the loader on the view's message queue, so the loader runs after
     * the listener's current call returns. Returns false while no loader is set.
     */
    override fun canLoadMore(): Boolean {
        val loader = dataLoader
        return if(loader == null) {
            false
        } else {
            post { loader(this) }
            true
        }
    }

    /**
     * Both blocks lock the adapter, which is the same monitor clearItems uses. For example, with
     * items [a, b, null] and two new entries, the null at 2 is removed and the entries are
     * inserted at 2 and 3. finite sets becomeFlat, and loading is reset either way.
     */
    fun addItems(newItems: List<LeaderboardEntry>, finite : Boolean) {
        synchronized(adapter) {
            val lastChild = adapter.items.size - 1
            if(lastChild >= 0 && adapter.items[lastChild] == null) {
                adapter.items.removeAt(lastChild)
                adapter.notifyItemRemoved(lastChild)
            }
        }
        synchronized(adapter) {
            val startIndex = adapter.items.size
            adapter.items.addAll(newItems)
            adapter.notifyItemRangeInserted(startIndex, newItems.size)
        }
        if(finite) {
            infiniteScrollListener.becomeFlat = true
        }
        infiniteScrollListener.loading.set(false)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setHasFixedSize(false)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        infiniteScrollListener = LoadMoreScrollListener(layoutManager, this)
        infiniteScrollListener.loading.set(false)
        setLayoutManager(layoutManager)
        addOnScrollListener(infiniteScrollListener)
        adapter = LeaderboardAdapter(ArrayList())
        setAdapter(adapter)
        // Nothing loads here until dataLoader is set, since canLoadMore returns false before then.
        infiniteScrollListener.tryLoadMore()
    }

    class LeaderboardAdapter(val items: ArrayList<LeaderboardEntry?>)
        : RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder>() {

        @Synchronized
        fun clearItems() {
            val size = items.size
            items.clear()
            notifyItemRangeRemoved(0, size)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int) : Int {
            // Returns type 0 for an entry and 1 for the null placeholder.
            return if(items[position] != null) 0 else 1
        }

        override fun onBindViewHolder(holder: LeaderboardViewHolder, position: Int) {
            if(holder is ItemViewHolder) {
                val itemView = holder.itemView as LeaderboardItemView
                itemView.item = items[position]
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LeaderboardViewHolder {
            return if(viewType == 0) {
                ItemViewHolder(LeaderboardItemView(parent.context))
            } else {
                // This branch is reached only for type 1, so the progress layout is always the one
                // inflated.
                ProgressViewHolder(LayoutInflater.from(parent.context).inflate(if(viewType == 0) R.layout.leaderboard_row else R.layout.leaderboard_progress, parent, false))
            }
        }

        open inner class LeaderboardViewHolder(view: View)
            : RecyclerView.ViewHolder(view)

        inner class ProgressViewHolder(view: View)
            : LeaderboardViewHolder(view)

        inner class ItemViewHolder(view: View)
            : LeaderboardViewHolder(view)
    }
}
