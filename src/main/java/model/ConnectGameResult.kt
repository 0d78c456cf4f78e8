package model

/**
 * The giveaways_center/connect_game reply ({status, game_data}) as ConnectGameCenterControl names it.
 */
typealias ConnectGameResult = app.game.GameData
