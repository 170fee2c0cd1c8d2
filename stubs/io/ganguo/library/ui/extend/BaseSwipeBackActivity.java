/*
 * Stand-in for the maker's io.ganguo library: BaseSwipeBackActivity, written from its callers in
 * the app. A BaseActivity whose window content sits in a SwipeBackLayout, so a swipe from the
 * left edge finishes it.
 */
package io.ganguo.library.ui.extend;

import android.os.Bundle;

public abstract class BaseSwipeBackActivity extends BaseActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSwipeBackLayout().attachTo(this);
    }

    /** Usable from the hooks on, before the layout is attached at the end of onCreate. */
    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
        }
        return swipeBackLayout;
    }
}
