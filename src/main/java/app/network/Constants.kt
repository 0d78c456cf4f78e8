package app.network

/**
 * Fixed values of the game-server client.
 */
object Constants {
    /**
     * Base URL used until FenneTiaHelper.getRetrofit has read the server list (the same
     * placeholder host FenneTiaHelper falls back to).
     */
    const val SERVER_URL = "https://api-server.example/jp/"
}
