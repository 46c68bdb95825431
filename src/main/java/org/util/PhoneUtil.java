package org.util;

import android.app.Activity;

import org.ui.dialog.ReviewDialog;

public class PhoneUtil {
    /**
     * Asks the user to rate the app.
     */
    public static void showReviewDialog(Activity activity) {
        // A new dialog is built on each call. The activity passed must be able to show a window.
        new ReviewDialog(activity).show();
    }
}
