package org.pay;

import android.app.Activity;

import org.taldevex.PayListener;

/**
 * Stand-in for the billing service (not rebuilt here): every purchase answers unpaid, unless a
 * test has called setAnswerPaid(true).
 */
public class PayAPI {
    public static final int NOT_PAID = 1;
    private static PayAPI instance;
    private PayListener listener;
    private boolean answerPaid = false;

    public static PayAPI getInstance() {
        if (instance == null) {
            instance = new PayAPI();
        }
        return instance;
    }

    public void setPayListener(PayListener listener) {
        this.listener = listener;
    }

    /** For tests only. */
    public void setAnswerPaid(boolean answerPaid) {
        this.answerPaid = answerPaid;
    }

    public void doPay(Activity activity, String sku) {
        if (listener == null) {
            return;
        }
        if (answerPaid) {
            listener.onPaySuccess(sku, "token-" + sku);
        } else {
            listener.onPayFailed(NOT_PAID);
        }
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
