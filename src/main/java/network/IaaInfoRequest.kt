/*
 * Pairs a response callback with the endpoint it answers for. The URL is resolved once, when the
 * request is built, from the activity's preferences.
 */
package network

import android.content.Context
import callbacks.IaaResponseCallback
import com.free.klondike.classic.solitaire.easy.card.game.R

/**
 * One request for the IAA (cross-promotion) setting. [url] is the IAA server's endpoint, read from
 * the library preferences (key IaaInfoUrl) so it can be pointed elsewhere; [callback] carries the
 * activity and click action that handle the answer (TypedCallback kind 17).
 */
class IaaInfoRequest(@JvmField val callback: IaaResponseCallback) {
    /**
     * Read at construction, so a later change to the preference affects only new requests. A
     * missing key falls back to the non-null default.
     */
    val url: String = callback.activity
        .getSharedPreferences(callback.activity.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE)
        .getString("IaaInfoUrl", "https://iaa.example/prod/iaa/get_iaa_info")!!
}
