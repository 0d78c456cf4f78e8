/*
 * Passes each switch change to the dialog's game store; while game is null the change is not
 * stored.
 */
package app.dialog

import android.widget.CompoundButton

/**
 * The field-settings mirror (left-handed) switch: writes the new state through to the dialog's
 * [SettingsStore].
 */
class MirrorSwitchListener(private val dialog: FieldSettingsDialog) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        dialog.game?.isMirrorMode = isChecked
    }
}
