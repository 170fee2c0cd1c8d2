// Stand-in for the maker's io.ganguo library: status bar colour, screen height and the soft
// keyboard. Written from its callers.
package io.ganguo.library.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtils {
    private AndroidUtils() {
    }

    /** Sets the status bar to the colour value (callers pass getResources().getColor(...)). */
    public static void setBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** The screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideSoftKeyBoard(Window window) {
        View focus = window.getCurrentFocus();
        View view = focus != null ? focus : window.getDecorView();
        imm(window).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyBoard(Window window, View view) {
        view.requestFocus();
        imm(window).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager imm(Window window) {
        return (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
