/*
 * Wraps an AlertDialog built from values gathered by the nested Builder, which takes the activity
 * and message up front and the rest as optional setters. show builds a new dialog on each call and
 * keeps the latest one for dismiss and isShowing. The positive button opens the system details
 * screen for this app's package through startActivityForResult, so the activity's onActivityResult
 * receives requestCode when the user comes back.
 */
package cn.selnorex.common.view.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Tells the user that a permission was permanently denied and offers the app's system settings
 * page, where it can be granted; the settings page is started for the given request code.
 */
public class AppSettingsDialog {

    private final Activity activity;
    private final String rationale;
    private final String title;
    private final String positiveButton;
    private final String negativeButton;
    /**
     * May be null; the negative button then just closes the dialog, since AlertDialog dismisses
     * after any button press.
     */
    private final DialogInterface.OnClickListener negativeListener;
    private final int requestCode;
    /**
     * Null until show runs, which is why dismiss and isShowing check for null first.
     */
    private AlertDialog alertDialog;

    private AppSettingsDialog(Builder builder) {
        activity = builder.activity;
        rationale = builder.rationale;
        title = builder.title;
        positiveButton = builder.positiveButton;
        negativeButton = builder.negativeButton;
        negativeListener = builder.negativeListener;
        requestCode = builder.requestCode;
    }

    public void show() {
        // Not cancelable, so Back and touches outside do not close it and the user must press a
        // button. Each call replaces the reference to any earlier dialog.
        alertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI built from this app's package name points the settings
                        // screen at this app alone.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(negativeButton, negativeListener)
                .show();
    }

    public void dismiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    public static class Builder {
        private final Activity activity;
        private final String rationale;
        private String title;
        /**
         * Button texts left unset stay null, and AlertDialog then shows no button for them.
         */
        private String positiveButton;
        private String negativeButton;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Stays 0 unless setRequestCode is called, and that 0 is what onActivityResult receives.
         */
        private int requestCode;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            this.rationale = rationale;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButton = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
