/*
 * Hands every toggle to setSoundOn; while the dialog's game is null the toggle is not stored.
 */
package app.dialog

import android.widget.CompoundButton

/**
 * The field-settings sound toggle: writes the new state through to the dialog's [SettingsStore].
 */
class SoundToggleListener(private val dialog: FieldSettingsDialog) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        dialog.game?.setSoundOn(isChecked)
    }
}
