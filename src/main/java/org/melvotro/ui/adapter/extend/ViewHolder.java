/*
 * Row holder contract: bind views once, then fill data per position.
 */
package org.melvotro.ui.adapter.extend;

import android.view.View;

public interface ViewHolder {
    public void initView(View view);
    public void refreshData(int position);
}
