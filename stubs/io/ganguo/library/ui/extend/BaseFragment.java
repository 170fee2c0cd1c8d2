/*
 * Stand-in for the maker's io.ganguo library: BaseFragment, written from its callers in the app.
 * A framework Fragment that inflates getLayoutResourceId() and, once its view exists, runs
 * initView, initListener and initData; it is registered with EventHub from just after initView
 * until its view is destroyed.
 */
package io.ganguo.library.ui.extend;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ganguo.library.core.event.EventHub;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        EventHub.register(this);
        initListener();
        initData();
    }

    @Override
    public void onDestroyView() {
        EventHub.unregister(this);
        super.onDestroyView();
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();
}
