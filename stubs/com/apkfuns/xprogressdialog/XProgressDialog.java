/*
 * Shows a spinner beside the message; the theme argument goes unused here.
 */
package com.apkfuns.xprogressdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Replacement for the XProgressDialog library (not served): a dialog with a spinning progress bar
 * and a message.
 */
public class XProgressDialog extends Dialog {
    public XProgressDialog(Context context, String message, int theme) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        layout.addView(bar);
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
