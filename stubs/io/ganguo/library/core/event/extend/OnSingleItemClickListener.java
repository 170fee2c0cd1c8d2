// Stand-in for the maker's io.ganguo library: an item click listener that drops a quick repeat
// click. A second click on the same position within CLICK_INTERVAL ms of the last one is ignored.
// Written from its callers.
package io.ganguo.library.core.event.extend;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public abstract class OnSingleItemClickListener implements AdapterView.OnItemClickListener {
    private static final long CLICK_INTERVAL = 500;
    private int lastPosition = AdapterView.INVALID_POSITION;
    private long lastTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.uptimeMillis();
        if (position == lastPosition && now - lastTime < CLICK_INTERVAL) {
            return;
        }
        lastPosition = position;
        lastTime = now;
        onSingleItemClick(parent, view, position, id);
    }

    public abstract void onSingleItemClick(AdapterView<?> parent, View view, int position, long id);
}
