/*
 * Maps a price index to a product-id string resource. Any index other than 1 or 2, such as 0 or 4,
 * gets the third.
 */
package pricing

import com.free.klondike.classic.solitaire.easy.card.game.R

/**
 * The remove-ads subscription products: price index 1 to 3 to its product id string.
 */
object PriceResources {
    fun idOf(priceIndex: Int): Int = when (priceIndex) {
        1 -> R.string.product_id_ad_remove_1
        2 -> R.string.product_id_ad_remove_2
        else -> R.string.product_id_ad_remove_3
    }
}
