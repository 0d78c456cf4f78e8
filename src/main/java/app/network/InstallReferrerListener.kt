/*
 * Passes the install referrer client's setup callback to InstallReferrerHandler, reading the
 * referrer only after a successful setup.
 */
package app.network

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

class InstallReferrerListener(
    private val handler: InstallReferrerHandler,
    private val context: Context
) : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                // Any exception is swallowed, so a failed read keeps whatever was already written
                // and reports nothing.
                handler.readInstallReferrer(context)
            } catch (e: Exception) {}
        }
    }

    override fun onInstallReferrerServiceDisconnected() {}
}
