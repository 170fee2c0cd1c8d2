package org.melvotro.ui.adapter.extend;

import android.view.View;

/**
 * Same holder contract as ViewHodler, plus a boolean flag stored through setFlag and read back
 * through getFlag.
 */
public interface ViewHolderDelete {
    public void initView(View view);
    public void refreshData(int position);
    public void setFlag(boolean flag);
    public boolean getFlag();
}
