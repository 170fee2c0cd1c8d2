/*
 * Stand-in for the maker's io.ganguo library: the row holder of ListAdapter, written from its
 * callers in the app. It keeps a row's root view and finds children in it.
 */
package io.ganguo.library.ui.adapter;

import android.view.View;

public class ViewHolder {

    private final View view;

    public ViewHolder(View view) {
        this.view = view;
    }

    /** The row's root view. */
    public View getView() {
        return view;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }
}
