/*
 * Lists search results, each row showing only the article's title.
 */
package org.melvotro.ui.adapter.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.ganguo.library.ui.adapter.ListAdapter;
import io.ganguo.library.ui.adapter.ViewHolder;

import org.melvotro.R;
import org.melvotro.entity.TechnicalArticleInfo;

public class SearchAdapter extends ListAdapter<TechnicalArticleInfo> {

    public SearchAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public ViewHolder createView(Context context, int i, TechnicalArticleInfo itemModel) {
        return new DataHolder(View.inflate(context, R.layout.item_search, null));
    }

    @Override
    public void updateView(ViewHolder viewHolder, int i, TechnicalArticleInfo itemModel) {
        // The cast holds because createView builds only DataHolder instances.
        DataHolder dataHolder = (DataHolder) viewHolder;
        dataHolder.tv_article_title.setText(itemModel.getTitle());
    }

    private class DataHolder extends ViewHolder {

        private TextView tv_article_title;
        public DataHolder(View parent) {
            super(parent);
            tv_article_title = (TextView) findViewById(R.id.tv_article_title);
        }
    }
}
