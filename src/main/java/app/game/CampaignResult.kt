package app.game

/**
 * Reply of user/get_campaign: the campaign the server assigns to this account, null when none.
 */
data class CampaignResult(
    val status: String = "",
    val campaign: String? = null
)
