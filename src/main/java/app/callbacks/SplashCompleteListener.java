/*
 * Once the task it listens to completes, asks the application's billing helper to load its price
 * config.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galrafen.klondike.app.MainApplication;
import com.galrafen.klondike.app.ui.activities.SplashActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SplashCompleteListener implements OnCompleteListener<Boolean> {

    public final SplashActivity activity;

    public SplashCompleteListener(SplashActivity splashActivity){
        this.activity = splashActivity;
    }

    @Override
    public final void onComplete(Task<Boolean> task) {
        SplashActivity splashActivity = this.activity;
        Intrinsics.checkNotNullParameter(splashActivity, "this$0");
        // The task's result is never read, so a failed or false task still triggers the price
        // load.
        Intrinsics.checkNotNullParameter(task, "it");
        MainApplication mainApplication = splashActivity.mainApplication;
        // An unset mainApplication throws, reported under the name mainApp.
        if (mainApplication != null) {
            mainApplication.getBillingHelper().loadPriceConfig();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainApp");
            throw null;
        }
    }
}
