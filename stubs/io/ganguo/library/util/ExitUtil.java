// Stand-in for the maker's io.ganguo library: back-press exit. The first press shows a hint; a
// second press within EXIT_INTERVAL ms finishes every activity of AppManager.
// Written from its callers (MainActivity.onBackPressed).
package io.ganguo.library.util;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import io.ganguo.library.AppManager;

public class ExitUtil {
    private static final long EXIT_INTERVAL = 2000;
    private static long lastPress = -1;

    private ExitUtil() {
    }

    public static void exitByDoublePressed(Context context) {
        long now = SystemClock.uptimeMillis();
        if (lastPress >= 0 && now >= lastPress && now - lastPress < EXIT_INTERVAL) {
            lastPress = -1;
            AppManager.getInstance().finishAllActivity();
        } else {
            lastPress = now;
            Toast.makeText(context, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }
}
