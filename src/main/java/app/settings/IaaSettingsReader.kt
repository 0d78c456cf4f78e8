/*
 * Reads all fields once in the constructor, so later edits to the JSON object are not seen.
 */
package app.settings

import android.content.Context
import org.json.JSONObject

/**
 * The action-log fields of an image IAA, read from its JSON: the IAA name, the app it is shown in
 * and the app it promotes, and an optional variant name.
 */
class IaaSettingsReader(context: Context, jsonObject: JSONObject) {
    /**
     * optString gives an empty string for an absent key.
     */
    val iaaName: String = jsonObject.optString("iaaName")
    val appFrom: String = jsonObject.optString("appFrom")
    val appTo: String = jsonObject.optString("appTo")
    /**
     * has separates an absent key from a present one; an absent key gives null.
     */
    val variantName: String? = if (jsonObject.has("variantName")) jsonObject.optString("variantName") else null
}
