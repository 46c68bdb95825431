/*
 * Callback with one method for confirm and one for cancel.
 */
package org.taldevex;

public interface TwoButtonListener {
    void clickConfirm();

    void clickCancel();
}
