package listeners

/**
 * Show listener of the "play other games" dialog (DialogShowListener kind 0).
 */
typealias PlayOtherGamesShowListener = app.ui.listeners.DialogShowListener
