package app.ui.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.network.FenneTiaPrefs;

/**
 * One listener serving two show actions; kind is set only by the constructor, 0 for a Context and
 * 1 for FenneTiaPrefs.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    // Selects which target and action this listener handles.
    public final int kind;
    public final Object target;

    public DialogShowListener(Context context) { this.kind = 0; this.target = context; }
    public DialogShowListener(FenneTiaPrefs sp) { this.kind = 1; this.target = sp; }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                Context context = (Context) this.target;
                Bundle data = new Bundle();
                // The same event name goes to both analytics backends and the debug log.
                FirebaseAnalytics.getInstance(context).logEvent("show_play_other_games_dialog", data);
                AppEventsLogger.newLogger(context).logEvent("show_play_other_games_dialog", data);
                Log.d("EventLogManager", "log event show_play_other_games_dialog, " + data);
                break;
            }
            // Every kind but 0 reads target as FenneTiaPrefs and adds one to the stored
            // upgrade-success count.
            default: {
                FenneTiaPrefs sp = (FenneTiaPrefs) this.target;
                sp.putInt("FenneTia_UserInformation", "ShowUpgradeSuccessTimes", sp.getUpgradeSuccessCount() + 1);
                break;
            }
        }
    }
}
