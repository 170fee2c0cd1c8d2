/*
 * Lists the user's shared articles in swipeable rows, each showing a title, comment and like
 * counts, a remark and a delete button. Tapping the row body opens the article details. Tapping
 * delete sends the delete request and closes the swipe at once. On success, InfoQUtil.deleteCell
 * removes the cell and then calls onDeleteListener, which takes the article out of the shared
 * list, redraws, updates the fragment's hint for this page and posts a DeleteArticleEvent. The
 * FragmentUser and Page passed to the constructor are used for the hint updates and the details
 * screen.
 */
package org.melvotro.ui.adapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.EventHub;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.Tasks;

import java.util.List;

import org.melvotro.R;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.adapter.extend.BaseSwipeAdapter;
import org.melvotro.ui.adapter.extend.ViewHolderDelete;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.DeleteArticleEvent;
import org.melvotro.ui.fragment.FragmentUser;
import org.melvotro.ui.listener.InfoQHttpsListener;
import org.melvotro.ui.listener.OnDeleteListener;
import org.melvotro.util.InfoQUtil;

public class ShareAdapter extends BaseSwipeAdapter {
    private List<TechnicalArticleInfo> shareArticles;
    private LayoutInflater layoutInflater;
    private Context context;
    private FragmentUser fragmentUser;
    private Page page;

    public ShareAdapter(Context context, List<TechnicalArticleInfo> shareArticles,Page page,FragmentUser fragmentUser) {
        this.context = context;
        this.shareArticles = shareArticles;
        layoutInflater = LayoutInflater.from(context);
        this.fragmentUser = fragmentUser;
        this.page = page;
    }

    @Override
    public ViewHolderDelete getViewHolder(View convertView) {
        return new DataHolder(convertView);
    }

    @Override
    public int getCount() {
        return shareArticles.size();
    }

    @Override
    public Object getItem(int position) {
        return shareArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever its position.
        return R.id.swipe_layout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.item_user_share, null);
    }


    class DataHolder extends OnSingleClickListener implements ViewHolderDelete {
        private TextView item_tv_title;
        private TextView item_tv_comment;
        private TextView item_tv_favorite;
        private ImageButton item_ibtn_delete;
        private LinearLayout.LayoutParams layoutParams;
        private View ll_action;
        private TextView item_tv_remark;
        private TechnicalArticleInfo info;
        /**
         * 是否已经inflater
         */
        private Boolean needInflate;
        private View view;

        private int position;

        public DataHolder(View convertView) {
            initView(convertView);
        }

        @Override
        public void initView(View view) {
            this.view = view;
            ll_action = view.findViewById(R.id.ll_action);
            item_tv_title = (TextView) view.findViewById(R.id.item_tv_title);
            item_tv_comment = (TextView) view.findViewById(R.id.item_tv_comment);
            item_tv_favorite = (TextView) view.findViewById(R.id.item_tv_favorite);
            item_ibtn_delete = (ImageButton) view.findViewById(R.id.item_ibtn_delete);
            item_tv_remark = (TextView)view.findViewById(R.id.tv_remark);

            // The delete button's layout params are kept here, so refreshData can move the button
            // later by changing only topMargin.
            layoutParams = (LinearLayout.LayoutParams) item_ibtn_delete.getLayoutParams();
            item_ibtn_delete.setOnClickListener(this);
            ll_action.setOnClickListener(this);
        }

        @Override
        public void refreshData(int position) {
            this.position = position;
            // Reset to false on every bind, so a recycled row does not carry the flag over from
            // its previous item.
            needInflate = false;
            info = (TechnicalArticleInfo) getItem(position);
            // A null or empty field shows what a new row shows, not the previous item's text.
            if (StringUtils.isNotEmpty(info.getTitle()))
                item_tv_title.setText(info.getTitle());
            else
                item_tv_title.setText("");
            if (StringUtils.isNotEmpty(info.getComments()))
                item_tv_comment.setText(info.getComments());
            else
                item_tv_comment.setText("0");
            if (StringUtils.isNotEmpty(info.getLikes()))
                item_tv_favorite.setText(info.getLikes());
            else
                item_tv_favorite.setText("0");
            if (StringUtils.isNotEmpty(info.getRemark()))
                item_tv_remark.setText(info.getRemark());
            else
                item_tv_remark.setText("");

            // Runs after a 310 ms delay so that getHeight returns the sizes of the laid-out row
            // instead of zero. The margin lines the button's centre up with ll_action's centre,
            // offset by the remark height. For example, remark 40, action 100 and button 30 px
            // give 40 + 50 − 15 = 75.
            Tasks.handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutParams.topMargin = item_tv_remark.getHeight()+ll_action.getHeight()/2 - item_ibtn_delete.getHeight()/2;
                    item_ibtn_delete.setLayoutParams(layoutParams);
                }
            },310);
        }

        @Override
        public boolean isNeedInflate() {
            return needInflate;
        }

        @Override
        public void setNeedInflate(boolean needInflate) {
            this.needInflate = needInflate;
        }

        private void deleteShareData(View v, int index) {
            // index is the position captured at click time. On success the cell removal is handed
            // to InfoQUtil.deleteCell together with onDeleteListener, which gets the article's
            // position once the cell has collapsed, after any earlier delete has moved it.
            final TechnicalArticleInfo article = shareArticles.get(index);
            ArticleModule.deleteShareArticle(info.getId(), new InfoQHttpsListener() {
                @Override
                public void onSuccess(HttpResponse response) {
                    InfoQUtil.deleteCell(v,shareArticles,article,onDeleteListener);
                    fragmentUser.setHint(page);
                }

                @Override
                public void onFailure(HttpError error) {
                    // On failure the user sees only a toast; the row stays in the list.
                    UIHelper.toastMessage(context, "删除分享失败");
                    super.onFailure(error);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ll_action:
                    // Opens the details with this adapter's page and the row position.
                    InfoQUtil.actionDailyDetailsActivity(page,context,info,position);
                    break;
                case R.id.item_ibtn_delete:
                    // This only starts the request. closeItem swipes the row shut right away, and
                    // the row is removed later, in the success path.
                    deleteShareData(view, position);
                    closeItem(position);
                    break;
            }
        }
    }

    /**
     * Removes the item from the backing list, redraws, has the fragment refresh its hint for this
     * page, then posts the delete, so the caches are rewritten only once the item is gone.
     * deleteOnFailure does nothing; failures are reported in deleteShareData.
     */
    private OnDeleteListener onDeleteListener = new OnDeleteListener() {
        @Override
        public void deleteOnSuccess(View v, int position) {
            // remove by position returns the removed article, and its id goes into the
            // DeleteArticleEvent posted on EventHub.
            TechnicalArticleInfo deleted = shareArticles.remove(position);
            notifyDataSetChanged();
            fragmentUser.setHint(page);
            EventHub.post(new DeleteArticleEvent(deleted.getId()));
        }

        @Override
        public void deleteOnFailure(int position, HttpError error) {
        }
    };
}
