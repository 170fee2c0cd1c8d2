// Stand-in for the maker's io.ganguo library: a string store that survives restarts
// (SharedPreferences of the application) and the app's image directory. Written from its callers.
package io.ganguo.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class Config {
    private static final String PREFS_NAME = "config";

    private Config() {
    }

    private static SharedPreferences prefs() {
        return BaseContext.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** The directory for the app's images and temp files, created when missing. */
    public static String getImagePath() {
        Context context = BaseContext.getInstance();
        File dir = context.getExternalFilesDir("images");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
