/*
 * Stand-in for the maker's io.ganguo library: UIHelper, written from its callers in the app.
 * Toasts (plain and centred) and two global loading dialogs, each shown with a message and
 * dismissed by a hide call that takes no argument.
 */
package io.ganguo.library.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class UIHelper {

    private static Dialog infoQLoading;
    private static Dialog materLoading;

    private UIHelper() {
    }

    /** Short toast; a null message shows an empty one. */
    public static void toastMessage(Context context, String message) {
        makeToast(context, message).show();
    }

    /** Short toast in the middle of the screen. */
    public static void toastMessageMiddle(Context context, String message) {
        Toast toast = makeToast(context, message);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Shows the loading dialog with the message, replacing one already shown. */
    public static void showInfoQLoading(Activity activity, String message) {
        dismiss(infoQLoading);
        infoQLoading = showLoading(activity, message);
    }

    /** Hides the loading dialog; safe to repeat, with nothing shown and from any thread. */
    public static void hideInfoQLoading() {
        dismiss(infoQLoading);
        infoQLoading = null;
    }

    /** Shows the second loading dialog with the message, replacing one already shown. */
    public static void showMaterLoading(Activity activity, String message) {
        dismiss(materLoading);
        materLoading = showLoading(activity, message);
    }

    /** Hides the second loading dialog; safe to repeat, with nothing shown and from any thread. */
    public static void hideMaterLoading() {
        dismiss(materLoading);
        materLoading = null;
    }

    private static Toast makeToast(Context context, String message) {
        return Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT);
    }

    private static Dialog showLoading(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    // Dialog.dismiss is idempotent and, called off the dialog's thread, posts itself to the main
    // looper, which is where every dialog here is created.
    private static void dismiss(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
