package model

/**
 * The login/register reply of the game server (user/login_v4, user/register_v4) as GcHelper names it.
 */
typealias LoginResult = app.game.HomeData
