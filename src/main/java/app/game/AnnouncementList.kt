/*
 * Holds an announcement URL, a default value and per-country base URLs. Every property is
 * lateinit, so reading one before it is assigned throws.
 */
package app.game

import com.google.gson.annotations.SerializedName

class AnnouncementList {
    lateinit var announcement_url: String

    @SerializedName("default")
    lateinit var defaultX: String
    lateinit var list: List<AnnouncementItem>

    class AnnouncementItem {
        lateinit var country_code: String

        lateinit var base_url: String
    }
}
