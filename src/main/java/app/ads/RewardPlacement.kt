/*
 * Fixed codes for the two rewarded-ad purposes; renumbering changes the logged type.
 */
package app.ads

/**
 * What a rewarded ad is watched for. [id] is the video type sent with the rewarded-ad log to the
 * FenneTia server.
 */
enum class RewardPlacement(val id: Int) {
    UNDO(1),
    DOUBLE_ENTRY(2),
}
