package listeners

/**
 * Show listener of the "install other games" dialog (logs show_install_other_games_dialog).
 */
typealias InstallOtherGamesShowListener = app.ui.listeners.InstallGamesDialogListener
