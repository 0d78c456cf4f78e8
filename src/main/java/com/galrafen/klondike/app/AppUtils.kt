package com.galrafen.klondike.app

/**
 * UI helpers under the name GcHelper uses (one object: UiHelper).
 */
typealias AppUtils = UiHelper
