/*
 * Shows one card, or a blank placeholder chosen by BaseKind, as an Android image view. The first
 * view constructed fills shared companion maps from drawable names to resource IDs, and every
 * later view reads those maps. updateDrawable turns the stored card or blank kind into a
 * background, image and tint, and both setCard overloads call it after storing their state. create
 * builds a view from either kind of key and attaches it to a container.
 */
package cardui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import cards.Card
import cards.Rank
import cards.Suit
import com.galrafen.klondike.ui.BaseKind
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicBoolean

class CardImageView(context: Context) : AppCompatImageView(context, null) {

    /**
     * When this is null, updateDrawable shows the drawable for blankType instead.
     */
    var card: Card? = null
        private set
    var blankType: BaseKind = BaseKind.BACK
        private set

    init {
        // The lock plus getAndSet lets only the first constructor load the maps, while other
        // constructors wait and then skip loading.
        synchronized(Companion) {
            if (!resourcesLoaded.getAndSet(true)) {
                val resources = context.resources
                val packageName = context.packageName
                val lookup = ResourceIdLookup(resources, packageName)
                blankDrawableMap = mapOf(
                    BaseKind.BACK to lookup("back"),
                    BaseKind.DECK_BASE to lookup("deck_base"),
                    BaseKind.DECK_EMPTY_BASE to lookup("deck_base_empty"),
                    BaseKind.PILE_BASE to lookup("pile_base"),
                    BaseKind.FOUNDATION_BASE to lookup("foundation_base")
                ).let(::EnumMap)
                // Each pair holds the plain map first and the mirrored map second; HEARTS, for
                // example, looks up "h" and "h_mirror".
                suitResourcesMap = Pair(
                    Suit.values().associateWith { suit -> lookup(suit.symbol().lowercase()) }
                        .let(::EnumMap),
                    Suit.values().associateWith { suit -> lookup("${suit.symbol().lowercase()}_mirror") }
                        .let(::EnumMap)
                )
                weightResourcesMap = Pair(
                    Rank.values().associateWith { rank ->
                        lookup("num_${rank.label().lowercase()}")
                    }.let(::EnumMap),
                    Rank.values().associateWith { rank ->
                        lookup("num_${rank.label().lowercase()}_mirror")
                    }.let(::EnumMap)
                )
                // updateDrawable draws only from the plain first maps; the mirrored maps stay
                // reachable through the getters.
                suitDrawableMap = getSuitResources().first
                weightDrawableMap = getWeightResources().first
            }
        }
        // This keeps the drawable's aspect ratio when create gives the view a wrap-content height.
        adjustViewBounds = true
    }

    fun updateDrawable() {
        card?.let { card ->
            suitDrawableMap[card.suit]?.let(::setBackgroundResource)
            weightDrawableMap[card.weight]?.let(::setImageResource)
            // SRC_IN recolours the rank image's opaque pixels to black or red; the suit background
            // is not filtered.
            setColorFilter(if (card.suit.isBlack()) Color.BLACK else Color.RED, PorterDuff.Mode.SRC_IN)
        } ?: run {
            // Clearing the background and the filter stops a previous card's suit and tint from
            // showing on the blank.
            background = null
            blankDrawableMap[blankType]?.let(::setImageResource)
            colorFilter = null
        }
    }

    fun setCard(blankType: BaseKind) {
        this.card = null
        this.blankType = blankType
        updateDrawable()
    }

    fun setCard(card: Card?, blankType: BaseKind = BaseKind.BACK) {
        this.card = card
        this.blankType = blankType
        updateDrawable()
    }

    companion object Companion {
        private val resourcesLoaded = AtomicBoolean(false)
        lateinit var suitResourcesMap: Pair<EnumMap<Suit, Int>, EnumMap<Suit, Int>>
        lateinit var suitDrawableMap: EnumMap<Suit, Int>
        lateinit var weightResourcesMap: Pair<EnumMap<Rank, Int>, EnumMap<Rank, Int>>
        lateinit var weightDrawableMap: EnumMap<Rank, Int>
        lateinit var blankDrawableMap: EnumMap<BaseKind, Int>

        fun getSuitResources() = suitResourcesMap

        fun getWeightResources() = weightResourcesMap

        fun <T> create(container: ViewGroup, key: T): CardImageView {
            // Null matches Card? here, so create(container, null) yields a card back.
            val view: CardImageView = when (key) {
                is Card? -> CardImageView(container.context).apply { setCard(key) }
                is BaseKind -> CardImageView(container.context).apply { setCard(key) }
                else -> throw IllegalArgumentException()
            }.apply {
                id = View.generateViewId()
                container.addView(this)
                // The container assigns default layout params during addView, so these edits must
                // come after it.
                layoutParams.width = 0
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            return view
        }
    }
}
