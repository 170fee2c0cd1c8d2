/*
 * Shows the user's starred articles in swipeable rows built from item_user_collection, backed
 * directly by the list passed to the constructor. Each DataHolder binds one article and handles
 * its taps: the action area opens the detail screen, the avatar opens the author's profile, and
 * the delete button calls InfoQUtil.deleteCollection with the holder as callback. On success the
 * holder finds the article by id, lowers its star count, closes the swipe item and passes the row
 * to InfoQUtil.deleteCell. deleteCell reports back through onDeleteListener, which posts a
 * LikedAndCollectionEvent, removes the article, refreshes the list and asks FragmentUser to update
 * its hint for this page.
 */
package org.melvotro.ui.adapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.image.GImageLoader;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.Tasks;

import java.util.List;

import org.melvotro.R;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.ui.adapter.extend.BaseSwipeAdapter;
import org.melvotro.ui.adapter.extend.ViewHolderDelete;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.LikedAndCollectionEvent;
import org.melvotro.ui.fragment.FragmentUser;
import org.melvotro.ui.listener.OnDeleteCollectionListener;
import org.melvotro.ui.listener.OnDeleteListener;
import org.melvotro.util.InfoQUtil;

public class CollectionAdapter extends BaseSwipeAdapter {
    /**
     * Holds the caller's own list object, not a copy, so removals made by onDeleteListener also
     * shrink the caller's list.
     */
    private List<TechnicalArticleInfo> collectionArticles;
    private Context                    context;
    private LayoutInflater             layoutInflater;
    /**
     * This page value is stamped on articles in outgoing events, passed to the detail screen and
     * handed to FragmentUser.setHint.
     */
    private Page                       page;
    private FragmentUser               fragmentUser;


    public CollectionAdapter(Context context, List<TechnicalArticleInfo> collectionArticles, Page page, FragmentUser fragmentUser) {
        this.context = context;
        this.collectionArticles = collectionArticles;
        layoutInflater = LayoutInflater.from(context);
        this.fragmentUser = fragmentUser;
        this.page = page;
    }



    /**
     * The article itself is changed: its page is set to this adapter's page before it is wrapped,
     * so the event carries it with that page.
     */
    private LikedAndCollectionEvent getLikedEvent(TechnicalArticleInfo data) {
        LikedAndCollectionEvent event = new LikedAndCollectionEvent(data);
        data.setPage(page);
        event.setTechnicalArticleInfo(data); //存收藏
        return event;
    }


    @Override
    public ViewHolderDelete getViewHolder(View convertView) {
        return new DataHolder(convertView);
    }

    @Override
    public int getCount() {
        return collectionArticles.size();
    }

    @Override
    public TechnicalArticleInfo getItem(int position) {
        return collectionArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a removal every later row's id shifts down by one.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipe_layout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated with no parent, so the root's layout params from the XML are not applied here.
        return layoutInflater.inflate(R.layout.item_user_collection, null);
    }

    /**
     * deleteCell calls this once the row has been removed on screen; position is the index of the
     * deleted article in collectionArticles.
     */
    private OnDeleteListener onDeleteListener = new OnDeleteListener() {
        @Override
        public void deleteOnSuccess(View convertView, int position) {
            //删除成功后，通知动态列表去取消喜欢
            LikedAndCollectionEvent event = getLikedEvent(getItem(position)); //代表取消喜欢或者取消收藏
            InfoQUtil.postLikedAndCollectionEvent(event);

            collectionArticles.remove(position);
            notifyDataSetChanged();
            //这里就要判断一下是否可以让fragment显示hint
            fragmentUser.setHint(page);
        }


        @Override
        public void deleteOnFailure(int errorNo, HttpError httpError) {

        }
    };

    /**
     * Holds one row's views and acts as its click and delete-result listener. position and
     * article are replaced on every refreshData, so clicks use the row's most recent binding;
     * a delete result finds its article by id.
     */
    class DataHolder extends OnSingleClickListener implements ViewHolderDelete, OnDeleteCollectionListener {

        private CircleImageView    item_iv_user_photo;
        private TextView           item_tv_comment;
        private TextView           item_tv_favorite;
        private TextView           item_tv_title;
        private TextView           item_tv_remark;
        private ImageButton        item_ibtn_delete;
        private Boolean            needInflate;
        private View               convertView;   //用来删除的
        private TechnicalArticleInfo article;

        private View ll_action;

        public DataHolder(View view) {
            initView(view);
        }

        @Override
        public void initView(View view) {
            this.convertView = view;
            ll_action = view.findViewById(R.id.ll_action);
            item_tv_title = (TextView) view.findViewById(R.id.item_tv_title);
            item_tv_comment = (TextView) view.findViewById(R.id.item_tv_comment);
            item_tv_favorite = (TextView) view.findViewById(R.id.item_tv_favorite);
            item_ibtn_delete = (ImageButton) view.findViewById(R.id.item_ibtn_delete);

            item_tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            item_iv_user_photo = (CircleImageView) view.findViewById(R.id.item_like_user_photo);
            // The button's own LayoutParams object is kept, and the delayed runnable in
            // refreshData changes its topMargin in place.
            layoutParams = (LinearLayout.LayoutParams) item_ibtn_delete.getLayoutParams();
            // The holder handles the clicks itself, and onSingleClick tells the three targets
            // apart by view id.
            item_ibtn_delete.setOnClickListener(this);
            ll_action.setOnClickListener(this);
            item_iv_user_photo.setOnClickListener(this);
        }

        private int position;
        private LinearLayout.LayoutParams layoutParams;

        @Override
        public void refreshData(int position) {
            this.position = position;
            // Each bind resets the flag to false; setNeedInflate is the only way it becomes true.
            needInflate = false;
            article = getItem(position);

            // Fields with empty values show what a new row shows, so a reused row never keeps
            // the previous article's text for them.
            if (StringUtils.isNotEmpty(article.getTitle())) {
                item_tv_title.setText(article.getTitle());
            } else {
                item_tv_title.setText("");
            }

            if (StringUtils.isNotEmpty(article.getComments())) {
                item_tv_comment.setText(article.getComments());
            } else {
                item_tv_comment.setText("0");
            }

            if (StringUtils.isNotEmpty(article.getLikes())) {
                item_tv_favorite.setText(article.getLikes());
            } else {
                item_tv_favorite.setText("0");
            }

            if (StringUtils.isNotEmpty(article.getRemark())) {
                item_tv_remark.setText(article.getRemark());
            } else {
                item_tv_remark.setText("");
            }

            if (StringUtils.isNotEmpty(article.getAvatar())) {
                GImageLoader.getInstance().displayImage(article.getAvatar(), item_iv_user_photo, InfoQUtil.getOptions());
            } else {
                GImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_default_avatar, item_iv_user_photo, InfoQUtil.getOptions());
            }

            // Center the delete button vertically on the action row once the views are laid out
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Because of precedence, this computes remark height plus half the action
                    // height, minus half the button height; for example 40 + 120/2 - 48/2 = 76 px.
                    layoutParams.topMargin = (item_tv_remark.getHeight() + (ll_action.getHeight()) / 2) - (item_ibtn_delete.getHeight() / 2);
                    item_ibtn_delete.setLayoutParams(layoutParams);
                }
            };
            // Heights read before layout are 0, so the margin is computed 310 ms later; each bind
            // posts its own runnable.
            Tasks.handler().postDelayed(runnable, 310);
        }

        @Override
        public boolean isNeedInflate() {
            return needInflate;
        }

        @Override
        public void setNeedInflate(boolean needInflate) {
            this.needInflate = needInflate;
        }

        @Override
        public void deleteCollectionOnSuccess(String id) {
            // The row may show another article by now, so the starred one is found by its id.
            int index = -1;
            // The loop has no break, so if several entries share the id, the last one is used.
            for (int i = 0; i < collectionArticles.size(); i++) {
                if (StringUtils.equals(collectionArticles.get(i).getId(), id)) {
                    index = i;
                }
            }
            if (index < 0) {
                return;
            }
            TechnicalArticleInfo info = collectionArticles.get(index);
            // The star count is stored as a string; "5" becomes "4", and a count of 0 or less is
            // left unchanged.
            int stars = InfoQUtil.getInteger(info.getStars());
            if (stars > 0) {
                info.setStars((stars - 1) + "");
            }
            info.setStarred("0");
            // closeItem gets the article's current index, not the row position saved at bind time.
            closeItem(index);
            // The row view, list and article go to deleteCell, and its result comes back through
            // onDeleteListener, which removes the article.
            InfoQUtil.deleteCell(convertView, collectionArticles, info, onDeleteListener);
        }

        @Override
        public void deleteCollectionOnFailure(String id, HttpError httpError) {
            // The toast uses the HttpError's message; the list and star count are not changed.
            UIHelper.toastMessage(context, "删除收藏失败:" + httpError.getMessage());
        }

        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ll_action:
                    // The detail screen gets the page, the article bound last and that row's
                    // position.
                    InfoQUtil.actionDailyDetailsActivity(page, context, article, position);
                    break;
                case R.id.item_like_user_photo:
                    InfoQUtil.actionUserInfoActivity(context, article.getAvatar(),
                            article.getUsername(),
                            article.getUserid(),
                            article.getIntrod(),
                            article.getIdentity());
                    break;
                case R.id.item_ibtn_delete:
                    // This holder is passed as the callback, so the result arrives in
                    // deleteCollectionOnSuccess or deleteCollectionOnFailure.
                    InfoQUtil.deleteCollection(article.getId(), position, this);
                    break;

            }
        }
    }
}
