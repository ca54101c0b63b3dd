/*
 * Builds platform AlertDialogs: createDialog wraps a caller-supplied view with one positive button
 * and returns the dialog without showing it, while showConfirmDialog builds a Yes/No message
 * dialog and shows it at once. Each button listener runs its Runnable only when that Runnable is
 * non-null.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class DialogUtils {

    /**
     * The title is set only when non-null, and a null onPositive still leaves a working button
     * that just closes the dialog; the caller must call show() on the returned dialog.
     */
    public static AlertDialog createDialog(Context context, String title, View content, String positiveButton, final Runnable onPositive, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setView(content)
                .setCancelable(cancelable)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (onPositive != null) {
                            onPositive.run();
                        }
                    }
                });

        return builder.create();
    }

    public static void showConfirmDialog(Context context, String title, String message, final Runnable onYes, final Runnable onNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }

        // Not cancelable, so back presses and outside taps do nothing and the dialog closes only
        // through Yes or No.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (onYes != null) {
                            onYes.run();
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (onNo != null) {
                            onNo.run();
                        }
                    }
                });
        builder.create().show();
    }
}
