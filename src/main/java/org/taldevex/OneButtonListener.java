/*
 * Callback with one method, clickConfirm, for a single confirm action.
 */
package org.taldevex;

public interface OneButtonListener {
    void clickConfirm();
}
