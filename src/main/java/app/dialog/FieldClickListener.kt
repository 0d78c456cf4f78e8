/*
 * One instance per image; the instances share the group's views list, and each knows its own index
 * and group.
 */
package app.dialog

import android.view.View
import android.widget.ImageView
import com.free.klondike.classic.solitaire.easy.card.game.R

/**
 * A card (group 0) or background (group 1) choice in the field-settings dialog: moves the border
 * to the tapped image, records the pick in the dialog and writes it through to its [SettingsStore].
 */
class FieldClickListener(
    private val views: List<ImageView>,
    private val dialog: FieldSettingsDialog,
    private val index: Int,
    private val group: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Clearing every border first leaves exactly one image outlined.
        views.forEach { it.background = null }
        views[index].setBackgroundResource(R.drawable.border)
        // Any group other than 0 is treated as the background group.
        if (group == 0) {
            dialog.selectedCardIndex = index
            // When game is null, only the dialog's selection changes.
            dialog.game?.cardIndex = index
        } else {
            dialog.selectedBackgroundIndex = index
            dialog.game?.backgroundIndex = index
        }
    }
}
