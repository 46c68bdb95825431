/*
 * Publishes the application as the shared context when the process starts.
 */
package org;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LocalConstants.appContext = this;
    }
}
