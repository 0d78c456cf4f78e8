/*
 * Parses the install referrer query string into utm campaign, source and medium values and saves
 * them to FenneTia_InstallReferrer. readInstallReferrer needs referrerClient assigned and
 * connected first.
 */
package app.network

import android.content.Context
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient

class InstallReferrerHandler {
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var referrerClient: InstallReferrerClient

    fun readInstallReferrer(context: Context) {
        val response = referrerClient.installReferrer
        var campaign = ""
        var source = ""
        var medium = ""

        val referrer = response.installReferrer
        Log.d("InstallReferrerLog", "Get install referrer: $referrer")


        for (variable in referrer.split("&")) {
            try {
                // limit 2 keeps any later = inside the value. A piece with no = has one element,
                // so pair[1] throws and the piece is skipped. Example: a=1&junk&utm_medium=x
                // yields medium x.
                val pair = variable.split("=", limit = 2).toTypedArray()
                val key = pair[0]
                val value = pair[1]

                when (key) {
                    "utm_campaign" -> {
                        campaign = value
                    }

                    "utm_source" -> {
                        source = value
                    }

                    "utm_medium" -> {
                        medium = value
                    }
                }
            } catch (e: ArrayIndexOutOfBoundsException) {
                continue
            }
        }
        val pref = FenneTiaPrefs(context)

        // Each value is saved only when nothing is stored yet. An Upgrade_Game medium then
        // overwrites campaign and medium regardless, and also stores the campaign as the
        // game-center token.
        if (pref.campaignName.isEmpty()) {
            pref.setCampaignName(campaign)
        }
        if (pref.getStringOrThrow("FenneTia_InstallReferrer", "SourceName", "").isEmpty()) {
            pref.putString("FenneTia_InstallReferrer", "SourceName", source)
        }
        if (pref.mediumName.isEmpty()) {
            pref.setMediumName(medium)
        }

        if (medium == "Upgrade_Game") {
            pref.setGameCenterToken(campaign)
            pref.setCampaignName(campaign)
            pref.setMediumName(medium)
        }


    }
}
