/*
 * Logs an analytics event each time the attached dialog is shown. The same event name with an
 * empty bundle is sent to Firebase Analytics and to the Facebook app events logger, and then a
 * debug log line records it.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class InstallGamesDialogListener implements DialogInterface.OnShowListener {
    public final Context context;

    public InstallGamesDialogListener(Context context) { this.context = context; }

    @Override
    public final void onShow(DialogInterface dialog) {
        Bundle data = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("show_install_other_games_dialog", data);
        AppEventsLogger.newLogger(context).logEvent("show_install_other_games_dialog", data);
        Log.d("EventLogManager", "log event show_install_other_games_dialog, " + data);
    }
}
