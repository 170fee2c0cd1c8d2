/*
 * Binds each BannerDotInfo to a dot button inflated from item_banner_dot, and sets the dot's
 * selected state from that item's isSelected flag so the dots follow which banner items are marked
 * selected.
 */
package org.melvotro.ui.adapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;

import io.ganguo.library.ui.adapter.ListAdapter;
import io.ganguo.library.ui.adapter.ViewHolder;

import org.melvotro.R;
import org.melvotro.entity.BannerDotInfo;

public class BannerDotAdapter extends ListAdapter<BannerDotInfo> {

    public BannerDotAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public ViewHolder createView(Context context, int position, BannerDotInfo item) {

        return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_banner_dot, null));
    }

    @Override
    public void updateView(ViewHolder viewHolder, int position, BannerDotInfo item) {
        ImageButton item_ibtn_dot = (ImageButton) viewHolder.findViewById(R.id.item_ibtn_dot);
        // The flag is read through getItem(position), and both branches set the state, so an
        // updated dot never keeps an earlier selection.
        if (getItem(position).isSelected()) {
            item_ibtn_dot.setSelected(true);
        } else {
            item_ibtn_dot.setSelected(false);
        }
    }

}
