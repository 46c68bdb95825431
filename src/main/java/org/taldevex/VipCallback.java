/*
 * Declares no methods, so implementing it requires nothing.
 */
package org.taldevex;

public interface VipCallback {
}
