/*
 * Outcome choices for a dialog; FiveStarsDialog's dismiss listener logs CANCEL by its name.
 */
package com.galrafen.klondike.app

enum class DialogResult {
    YES,
    NO,
    CANCEL
}
