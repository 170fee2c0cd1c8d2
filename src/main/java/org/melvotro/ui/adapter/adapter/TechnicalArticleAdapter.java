/*
 * Supplies rows for a list of technical articles and handles what the user does on them: taps open
 * the author, the detail or the comment screens, tapping the like area toggles a like, and a long
 * press on the title or the summary opens a small popup whose one action collects the article. One
 * DataHolder per row view is stored in the view's tag and acts as every listener for that row. The
 * like toggle and the collect action update the item in the list before their requests return,
 * post a LikedAndCollectionEvent stamped with this adapter's page, and call notifyDataSetChanged
 * to re-bind the rows. A single popup is shared by all rows; the long-press handler records the
 * row in longPosition, and the popup's click handler reads it.
 */
package org.melvotro.ui.adapter.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.image.GImageLoader;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.util.List;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.ui.enums.Page;
import org.melvotro.ui.event.LikedAndCollectionEvent;
import org.melvotro.ui.listener.OnCollectionListener;
import org.melvotro.ui.listener.OnDeleteLikedListener;
import org.melvotro.ui.listener.OnLikedListener;
import org.melvotro.util.InfoQUtil;

/**
 * Implements OnCollectionListener so the collect request in actionCollection reports its result
 * back to this adapter.
 */
public class TechnicalArticleAdapter extends BaseAdapter implements OnCollectionListener {

    private List<TechnicalArticleInfo> technicalArticleInfoList;
    private Activity                   activity;
    private LayoutInflater             layoutInflater;
    private Logger                     logger = LoggerFactory.getLogger(TechnicalArticleAdapter.class);

    /**
     * Built once by initPopupWindow in the constructor and reused for every long press.
     */
    private PopupWindow popupWindow;
    /**
     * Pixel sizes read from dimension resources; showMenu uses them only to place the popup, while
     * its real size is wrap_content.
     */
    private int         popupWidth;
    private int         popupHeight;
    /**
     * Row last long-pressed; the popup's click handler collects getItem(longPosition), so it must
     * be set before the popup opens.
     */
    private int         longPosition;
    /**
     * Written onto each item by getLikedEvent before an event is posted.
     */
    private Page page;


    public TechnicalArticleAdapter(List<TechnicalArticleInfo> technicalArticleInfoList, Activity activity, Page page) {
        this.technicalArticleInfoList = technicalArticleInfoList;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        this.page = page;
        // Must come after activity is assigned, since building the popup inflates a layout and
        // reads resources through it.
        initPopupWindow();
    }


    /**
     * Mutates the given item by setting its page, then wraps that same item in the event, so
     * receivers see which page sent it.
     */
    private LikedAndCollectionEvent getLikedEvent(TechnicalArticleInfo technicalArticleInfo) {
        LikedAndCollectionEvent likedEvent = new LikedAndCollectionEvent(technicalArticleInfo);
        technicalArticleInfo.setPage(page);
        likedEvent.setTechnicalArticleInfo(technicalArticleInfo);
        return likedEvent;
    }


    @Override
    public int getCount() {
        return technicalArticleInfoList.size();
    }

    @Override
    public TechnicalArticleInfo getItem(int position) {
        return technicalArticleInfoList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_technical_article, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
        dataHolder.refreshData(position);
        return convertView;
    }


    /**
     * Acts as single-click, long-click and like-result listener for one row view. position and
     * info are replaced on each refreshData, so a click always acts on the article bound last.
     */
    private class DataHolder extends OnSingleClickListener implements View.OnLongClickListener, OnDeleteLikedListener,
            OnLikedListener {
        private CircleImageView item_im_user_photo;
        private View            item_fl_big_v;
        private TextView        item_tv_commit_time;
        private TextView        item_tv_development_type;
        private TextView        item_tv_title;
        private TextView        item_tv_content;
        private TextView        item_tv_favorite;
        private TextView        item_tv_comment;
        private TextView        item_tv_user_name;
        private View                                    item_ll_favorite;
        private View                                    item_ll_comment;
        private TechnicalArticleInfo info;
        private ImageButton                             item_ibtn_favorite;
        private ObjectAnimator                          invisToVis;            //未选中到选中
        private ObjectAnimator                          visToInvis;
        private                                         View item_fl_content;
        private int                                     position;

        public DataHolder(View convertView) {
            initView(convertView);
        }

        public void initView(View convertView) {
            item_im_user_photo = (CircleImageView) convertView.findViewById(R.id.item_im_user_photo);
            item_fl_big_v = convertView.findViewById(R.id.item_fl_big_v);
            item_tv_commit_time = (TextView) convertView.findViewById(R.id.item_tv_commit_time);
            item_tv_development_type = (TextView) convertView.findViewById(R.id.item_tv_development_type);
            item_tv_title = (TextView) convertView.findViewById(R.id.item_tv_title);
            item_tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);
            item_tv_favorite = (TextView) convertView.findViewById(R.id.item_tv_favorite);
            item_tv_comment = (TextView) convertView.findViewById(R.id.item_tv_comment);
            item_tv_user_name = (TextView) convertView.findViewById(R.id.item_tv_user_name);
            item_ibtn_favorite = (ImageButton) convertView.findViewById(R.id.item_ibtn_favorite);
            item_ll_favorite = convertView.findViewById(R.id.item_ll_favorite);
            item_ll_comment = convertView.findViewById(R.id.item_ll_comment);

            // Two 300 ms animators on the favorite button's "zhy" property, running between 1.0
            // and 1.2 in opposite directions; invisToVis is started when a like is added.
            visToInvis = ObjectAnimator.ofFloat(item_ibtn_favorite, "zhy", 1.2f, 1.0f).setDuration(300L);
            invisToVis = ObjectAnimator.ofFloat(item_ibtn_favorite, "zhy", 1.0f, 1.2f).setDuration(300L);

            InfoQUtil.initAnimator(invisToVis, visToInvis, item_ibtn_favorite);
            // The listener is obtained from InfoQUtil with visToInvis, linking the second animator
            // to the end of the first.
            invisToVis.addListener(InfoQUtil.getAnimatorListener(visToInvis));


            // Title and summary respond to both a long press, which opens the popup, and a single
            // tap.
            item_tv_content.setOnLongClickListener(this);
            item_tv_title.setOnLongClickListener(this);
            item_tv_title.setOnClickListener(this);
            item_ll_comment.setOnClickListener(this);
            item_im_user_photo.setOnClickListener(this);
            item_ll_favorite.setOnClickListener(this);
            item_tv_content.setOnClickListener(this);
        }

        public void refreshData(int position) {
            this.position = position;
            info = technicalArticleInfoList.get(position);
            // showMenu marks the long-pressed view as selected; clearing it here keeps a recycled
            // row from showing that mark.
            item_tv_content.setSelected(false);
            item_tv_title.setSelected(false);
            InfoQUtil.setTags(item_tv_development_type, info.getTags());

            // An empty value clears the text, so a recycled view never shows the previous
            // article's.
            if (StringUtils.isNotEmpty(info.getTitle())) {
                item_tv_title.setText(info.getTitle());
            } else {
                item_tv_title.setText("");
            }

            if (StringUtils.isNotEmpty(info.getRemark())) {
                item_tv_content.setText(info.getRemark());
            } else {
                item_tv_content.setText("");
            }

            if (StringUtils.isNotEmpty(info.getUsername())) {
                item_tv_user_name.setText(info.getUsername());
            } else {
                item_tv_user_name.setText("");
            }

            // The badge frame is hidden only when identity equals "normal"; any other identity
            // shows it.
            if (StringUtils.equals(info.getIdentity(), "normal")) {
                item_fl_big_v.setVisibility(View.GONE);
            } else {
                item_fl_big_v.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isNotEmpty(info.getCreatedAt())) {
                item_tv_commit_time.setText(info.getCreatedAt());
            } else {
                item_tv_commit_time.setText("");
            }

            // The button shows as liked only when the user is logged in and liked is not "0";
            // liked "1" while logged out still shows it unselected.
            if (StringUtils.equals("0", info.getLiked()) || !AppContext.getInstance().isLogined()) {
                item_ibtn_favorite.setSelected(false);
            } else {
                item_ibtn_favorite.setSelected(true);
            }
            if (StringUtils.isNotEmpty(info.getAvatar())) {
                GImageLoader.getInstance().displayImage(info.getAvatar(), item_im_user_photo, InfoQUtil.getOptions());
            } else {
                GImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_default_avatar, item_im_user_photo, InfoQUtil.getOptions());
            }

            // The counts are shown as given, with no empty-value fallback as in the fields above.
            item_tv_favorite.setText(info.getLikes());
            item_tv_comment.setText(info.getComments());
        }


        @Override
        public boolean onLongClick(View v) {
            // Recorded before the popup opens, so the popup's action targets this row.
            longPosition = position;
            showMenu(v);
            // Returning true consumes the long press, so the same touch does not also fire
            // onSingleClick.
            return true;
        }

        @Override
        public void onSingleClick(View v) {
            // The user photo opens the author's profile, the title opens the detail screen, and
            // both the summary and the comment area open the comment list.
            switch (v.getId()) {
                case R.id.item_im_user_photo:
                    InfoQUtil.actionUserInfoActivity(activity, info.getAvatar(), info.getUsername(), info.getUserid(), info
                            .getIntrod(), info.getIdentity());
                    break;
                case R.id.item_tv_title:
                    InfoQUtil.actionDailyDetailsActivity(page,activity, info, position);
                    break;
                case R.id.item_tv_content:
                    InfoQUtil.actionCommentListActivity(activity, info.getId());
                    break;
                case R.id.item_ll_favorite:
                    actionLiked();
                    break;
                case R.id.item_ll_comment:
                    InfoQUtil.actionCommentListActivity(activity, info.getId());
                    break;
            }
        }

        private void actionLiked() {
            // Without a login the user is sent to the login screen and nothing about the like
            // changes.
            if (!AppContext.getInstance().isLogined()) {
                InfoQUtil.actionLoginHomeActivity(activity);
                notifyDataSetChanged();
            } else {
                // liked "0" adds a like: the request is sent, and before it returns the item is
                // marked "1", the button selected, the grow animation started and the count
                // raised, for example likes "5" becoming "6".
                if (StringUtils.equals("0", info.getLiked())) {
                    InfoQUtil.postLiked(info.getId(), position, this);
                    item_ibtn_favorite.setSelected(true);
                    info.setLiked("1");
                    invisToVis.start();
                    info.setLikes((InfoQUtil.getInteger(info.getLikes()) + 1) + "");
                } else {
                    // Removing a like lowers the count only when it is above 0, so "0" stays "0".
                    InfoQUtil.deleteLiked(info.getId(), position, this);
                    info.setLiked("0");
                    int num = InfoQUtil.getInteger(info.getLikes());
                    if (num > 0) {
                        info.setLikes((num - 1) + "");
                    }
                    item_tv_favorite.setSelected(false);
                }
                // Setting index to the row position lets event receivers find the row the change
                // belongs to.
                info.setIndex(position);
                InfoQUtil.postLikedAndCollectionEvent(getLikedEvent(info));
                // Re-binding redraws this row from the updated item, including the count and the
                // button state.
                notifyDataSetChanged();
            }
        }


        /**
         * No work on success, since the item was already updated before the request was sent.
         */
        @Override
        public void deleteLikedOnSuccess(int index) {
        }

        @Override
        public void deleteLikedOnFailure(int index, HttpError httpError) {
            // Shows the error text only; the item keeps the state set in actionLiked.
            UIHelper.toastMessage(activity, httpError.getMessage());
        }

        @Override
        public void likedOnSuccess(int index) {

        }

        @Override
        public void likedOnFailure(int index, HttpError httpError) {
            // Shows the error text after a fixed prefix; like the delete case, the item keeps its
            // updated state.
            UIHelper.toastMessage(activity, "点赞失败:" + httpError.getMessage());
        }
    }

    private void initPopupWindow() {
        // The popup's content comes from its own layout; only its collect text view gets a
        // listener.
        final View view = activity.getLayoutInflater().inflate(R.layout.popup_window_collection, null);
        TextView item_pop_collection = (TextView) view.findViewById(R.id.item_pop_collection);
        popupWidth = activity.getResources().getDimensionPixelSize(R.dimen.dp_55);
        popupHeight = activity.getResources().getDimensionPixelSize(R.dimen.dp_36);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Re-binding on dismiss runs refreshData, which clears the selected mark showMenu
                // put on the pressed view.
                notifyDataSetChanged();
            }
        });
        item_pop_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the long-pressed row's article, then closes the popup.
                actionCollection(getItem(longPosition));
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Handles the popup's collect action. An item already starred ("1") shows the success toast
     * without any request. Otherwise a request is posted and the item is marked starred before the
     * result arrives; collectionOnFailure takes the mark back.
     */
    private void actionCollection(TechnicalArticleInfo technicalArticleInfo) {

        if (!AppContext.getInstance().isLogined()) {
            InfoQUtil.actionLoginHomeActivity(activity);
            notifyDataSetChanged();
        } else {
            if (StringUtils.equals(technicalArticleInfo.getStarred(), "1")) {
                // Passes an empty id, which collectionOnSuccess does not read.
                collectionOnSuccess("");
                popupWindow.dismiss();
                notifyDataSetChanged();
            } else {
                // The request gets longPosition, and the item is read again by longPosition; from
                // the popup both refer to the same article as the parameter.
                InfoQUtil.postCollection(technicalArticleInfo.getId(), longPosition, this);
                getItem(longPosition).setStarred("1");
                getItem(longPosition).setIndex(longPosition);
                InfoQUtil.postLikedAndCollectionEvent(getLikedEvent(getItem(longPosition)));
            }
        }
    }


    private void showMenu(View anchorView) {
        // A second long press while the popup is open closes it instead of opening another.
        if (popupWindow.isShowing()) {
            anchorView.setSelected(false);
            popupWindow.dismiss();
        } else {
            anchorView.setSelected(true);
            popupWindow.update();
            // Offsets centre the popup over the anchor and lift it above: showAsDropDown places it
            // below the anchor, so y moves up by the anchor's height plus the popup's. For an
            // anchor 300 by 60 and a popup 110 by 72, x is 150 - 55 = 95 and y is -60 - 72 = -132.
            popupWindow.showAsDropDown(anchorView, anchorView.getWidth() / 2 - popupWidth / 2, -anchorView.getHeight() + -popupHeight);
        }
    }

    @Override
    public void collectionOnSuccess(String id) {
        // Called for a real response and also directly by actionCollection when the item is
        // already starred.
        InfoQUtil.showImageToast(activity, "收藏成功");
    }


    @Override
    public void collectionOnFailure(String id, HttpError httpError) {
        UIHelper.toastMessage(activity, "收藏失败:" + httpError.getMessage());
        // Every item whose id equals the given id is set back to "0", and an event is posted for
        // each so other screens undo the mark too.
        for (TechnicalArticleInfo info : technicalArticleInfoList) {
            if (StringUtils.equals(info.getId(), id)) {
                info.setStarred("0");
                InfoQUtil.postLikedAndCollectionEvent(getLikedEvent(info));
            }
        }
    }

    @Override
    public void collectionOnFinish() {
        // Re-binds the rows after the request ends, whether it succeeded or failed.
        notifyDataSetChanged();
    }
}
