// Stand-in for the maker's io.ganguo library: a click listener that drops a quick repeat click.
// A second click on the same view within CLICK_INTERVAL ms of the last one is ignored.
// Written from its callers.
package io.ganguo.library.core.event.extend;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long CLICK_INTERVAL = 500;
    private View lastView;
    private long lastTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (v == lastView && now - lastTime < CLICK_INTERVAL) {
            return;
        }
        lastView = v;
        lastTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
