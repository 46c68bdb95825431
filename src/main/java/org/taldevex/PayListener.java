/*
 * Reports a payment result: the sku and purchase token, or an error code.
 */
package org.taldevex;

public interface PayListener {
    void onPaySuccess(String sku, String purchaseToken);

    void onPayFailed(int errorCode);
}
