/*
 * On dialog dismissal, calls animateDismiss on the held MessageDialog and then invokes the
 * supplied callback, in that order, so the callback runs after the dialog's own dismiss handling.
 */
package app.callbacks;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import app.gc.MessageDialog;


public final class ApplyDismissListener implements DialogInterface.OnDismissListener {
  public final MessageDialog resettable;
  public final Function0 supplier;

  public ApplyDismissListener(MessageDialog messageDialog, Function0 supplier) {
    this.resettable = messageDialog;
    this.supplier = supplier;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    MessageDialog messageDialog = this.resettable;
    Function0 postExecute = this.supplier;
    messageDialog.animateDismiss();
    postExecute.invoke();
  }
}
