/*
 * Stand-in for the maker's io.ganguo library: BaseActivity, written from its callers in the app.
 * onCreate pushes the activity into AppManager, runs the hooks beforeInitView, initView,
 * initListener and initData once in that order (an exception from initData is logged), then
 * registers it with EventHub; onDestroy undoes both, so subscribers hear events while stopped.
 */
package io.ganguo.library.ui.extend;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import io.ganguo.library.AppManager;
import io.ganguo.library.core.event.EventHub;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        beforeInitView();
        initView();
        initListener();
        try {
            initData();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "initData failed", e);
        }
        EventHub.register(this);
    }

    @Override
    protected void onDestroy() {
        EventHub.unregister(this);
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** The application context. */
    public Context getAppContext() {
        return getApplicationContext();
    }

    /** Sets the content view. */
    protected abstract void beforeInitView();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData() throws Exception;
}
