/*
 * A response from the IAA server, identified only by its type string.
 */
package commonlib

/**
 * What the IAA (cross-promotion) server sent: an image or a full-page setting. Handed to
 * [PreferencesSaverBase.IaaClickAction.onLoaded] once a response has been handled.
 */
interface IaaSettingType {
    val type: String
}
