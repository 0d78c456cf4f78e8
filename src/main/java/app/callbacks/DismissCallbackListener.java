/*
 * Serves as a dialog dismiss listener whose behaviour depends on which constructor built it: kind
 * 0 invokes a stored callback, and kind 1 cancels and clears the countdown timer held by an
 * ImageIaa.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import kotlin.jvm.functions.Function0;
import app.iaa.ImageIaa;


public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
  public final int kind;
  public final Object target;

  public DismissCallbackListener(Function0 supplier) {
    this.kind = 0;
    this.target = supplier;
  }

  public DismissCallbackListener(ImageIaa imageIaa) {
    this.kind = 1;
    this.target = imageIaa;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    // kind is fixed at construction, so each cast matches what target holds; any kind other than 0
    // falls to the timer branch.
    switch (this.kind) {
      case 0: {
        Function0 supplier = (Function0) this.target;
        supplier.invoke();
        return;
      }
      default: {
        // Stop the running countdown once the dialog is gone.
        ImageIaa imageIaa = (ImageIaa) this.target;
        CountDownTimer countDownTimer = imageIaa.getCountdownTimer();
        if (countDownTimer != null) {
          countDownTimer.cancel();
        }
        imageIaa.setCountdownTimer(null);
        return;
      }
    }
  }
}
