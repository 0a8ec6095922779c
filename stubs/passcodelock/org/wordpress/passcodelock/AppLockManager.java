// Stand-in for the passcodelock library's AppLockManager (org.wordpress.passcodelock), which is not served: holds the app's one AppLock.
package org.wordpress.passcodelock;

import android.app.Application;

public class AppLockManager {

    private static AppLockManager instance;
    private AppLock currentAppLock;
    private Application app;

    public static synchronized AppLockManager getInstance() {
        if (instance == null) {
            instance = new AppLockManager();
        }
        return instance;
    }

    public void enableDefaultAppLockIfAvailable(Application app) {
        if (this.app != app) {
            this.app = app;
            currentAppLock = new AppLock(app);
            app.registerActivityLifecycleCallbacks(currentAppLock);
        }
    }

    public AppLock getCurrentAppLock() {
        return currentAppLock;
    }
}
