package org.melvotro.ui.adapter.extend;

import android.view.View;

/**
 * Same holder contract as ViewHolder, plus a flag, set through setNeedInflate and read through
 * isNeedInflate, that says the row must be made again.
 */
public interface ViewHolderDelete {
    public void initView(View view);
    public void refreshData(int position);
    public void setNeedInflate(boolean needInflate);
    public boolean isNeedInflate();
}
