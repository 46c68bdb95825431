/*
 * No-op listener; subclasses override closePage to receive the int id.
 */
package org.taldevex;

public class PageCloseListener {
    public void closePage(int ad_id){

    }
}
