// Stand-in for the maker's io.ganguo library: the base Application of the app.
// Written from its callers (AppContext): the running instance is reachable from anywhere.
package io.ganguo.library;

import android.app.Application;

public class BaseContext extends Application {
    private static BaseContext instance;

    public BaseContext() {
        instance = this;
    }

    public static BaseContext getInstance() {
        return instance;
    }
}
