package app.callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galrafen.klondike.app.MainApplication;
import com.galrafen.klondike.app.ui.activities.SplashActivity;

import j3.g6_2;

/**
 * Loads the price config once the task completes, whether it succeeded or failed. The task's
 * result is never read.
 */
public final class SplashCompleteListener implements OnCompleteListener {

    public final SplashActivity activity;

    public SplashCompleteListener(SplashActivity splashActivity){
        this.activity = splashActivity;
    }

    @Override
    public final void onComplete(Task task) {
        SplashActivity splashActivity = this.activity;
        int classInit = SplashActivity.EMPTY_STATE;
        g6_2.i(splashActivity, "this$0");
        g6_2.i(task, "it");
        MainApplication mainApplication = splashActivity.application;
        if (mainApplication != null) {
            mainApplication.getBillingHelper().loadPriceConfig();
        } else {
            // A null application field ends in a NullPointerException from throw null.
            g6_2.p("mainApp");
            throw null;
        }
    }
}
