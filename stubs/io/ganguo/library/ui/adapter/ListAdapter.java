/*
 * Stand-in for the maker's io.ganguo library: ListAdapter, written from its callers in the app.
 * A BaseAdapter over a live list: createView makes a row's holder once, updateView binds it on
 * every getView. clear, add and addAll do not notify; callers call notifyDataSetChanged.
 */
package io.ganguo.library.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> list = new ArrayList<T>();

    public ListAdapter(Context context) {
        this.context = context;
    }

    public abstract ViewHolder createView(Context context, int position, T item);

    public abstract void updateView(ViewHolder holder, int position, T item);

    public Context getContext() {
        return context;
    }

    /** The live backing list. */
    public List<T> getList() {
        return list;
    }

    public void clear() {
        list.clear();
    }

    public void add(T item) {
        list.add(item);
    }

    public void addAll(List<T> items) {
        list.addAll(items);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = createView(context, position, getItem(position));
            holder.getView().setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        updateView(holder, position, getItem(position));
        return holder.getView();
    }
}
