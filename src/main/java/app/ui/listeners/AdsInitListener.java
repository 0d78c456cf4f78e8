/*
 * Stateless callback for Mobile Ads initialization, exposed as one shared instance so callers can
 * pass the same object rather than creating a new listener each time.
 */
package app.ui.listeners;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdsInitListener implements OnInitializationCompleteListener {
    public static final AdsInitListener instance = new AdsInitListener();

    // Nothing to do once initialization completes.
    @Override
    public final void onInitializationComplete(InitializationStatus status) {
    }
}
