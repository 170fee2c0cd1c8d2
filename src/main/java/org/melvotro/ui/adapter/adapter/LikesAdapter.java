/*
 * A BaseAdapter over a caller-supplied list of LikeNotificationInfo. getView inflates item_likes
 * only when no view is recycled, keeps the DataHolder in the view's tag and rebinds it with
 * refreshData on every call. A tap on the row's action area copies the notification's article
 * fields into a new TechnicalArticleInfo, stamped with this adapter's page and the row position,
 * and starts DailyDetailsActivity with it. A tap on the liker's avatar opens that liker's profile.
 */
package org.melvotro.ui.adapter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.image.GImageLoader;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.util.List;

import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.entity.LikeNotificationInfo;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.ui.activity.DailyDetailsActivity;
import org.melvotro.ui.adapter.extend.ViewHolder;
import org.melvotro.ui.enums.Page;
import org.melvotro.util.InfoQUtil;

/**
 * 喜欢
 * Likes-notification list. Each row shows who liked which article; tapping it opens the
 * article, and tapping the liker's avatar opens their profile.
 */
public class LikesAdapter extends BaseAdapter {
    private Logger logger;
    /**
     * The list is held by reference; getCount and getItem read it directly, so changes the caller
     * makes show once the adapter is told its data changed.
     */
    private List<LikeNotificationInfo> likesInfoList;
    /**
     * The Activity supplies the layout inflater and is the context used to start the detail and
     * profile screens.
     */
    private Activity activity;
    /**
     * Copied onto every article sent to the detail screen.
     */
    private Page page;

    {
        logger = LoggerFactory.getLogger(LikesAdapter.class);
    }

    public LikesAdapter(List<LikeNotificationInfo> likesInfoList, Activity activity, Page page) {
        this.likesInfoList = likesInfoList;
        this.activity = activity;
        this.page = page;

    }

    @Override
    public int getCount() {
        return likesInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return likesInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are only stable while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder = null;

        // A new row and holder are created only when there is no recycled view, so the
        // findViewById lookups run once per view.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_likes, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            // A recycled view carries its holder in the tag set when it was created.
            dataHolder = (DataHolder) convertView.getTag();
        }
        // Every call rebinds the holder, whether the view is new or recycled.
        dataHolder.refreshData(position);
        return convertView;
    }


    /**
     * The holder is also the click listener for its two targets, and onSingleClick tells them
     * apart by view id.
     */
    private class DataHolder extends OnSingleClickListener implements ViewHolder {
        private CircleImageView item_im_user_photo;          //动态圆形头像
        private CircleImageView item_like_user_photo;          //喜欢的人的圆形头像
        private TextView        item_tv_user_name;          //喜欢的人的名字
        private TextView        item_tv_commit_time; //评论时间
        private TextView        item_tv_title;       //标题
        private TextView        item_tv_favorite;   //收藏
        private TextView        item_tv_comment;    //评论
        /**
         * Badge shown only when the liker's identity is "vip".
         */
        private View            item_fl_big_v;
        private LikeNotificationInfo info;

        private View ll_action;

        public DataHolder(View view) {
            initView(view);
        }

        @Override
        public void initView(View view) {
            ll_action = view.findViewById(R.id.ll_action);
            item_fl_big_v = view.findViewById(R.id.item_fl_big_v);
            item_im_user_photo = (CircleImageView) view.findViewById(R.id.item_im_user_photo);
            item_like_user_photo = (CircleImageView) view.findViewById(R.id.item_like_user_photo);
            item_tv_user_name = (TextView) view.findViewById(R.id.item_tv_user_name);
            item_tv_commit_time = (TextView) view.findViewById(R.id.item_tv_commit_time);
            item_tv_title = (TextView) view.findViewById(R.id.item_tv_title);
            item_tv_favorite = (TextView) view.findViewById(R.id.item_tv_favorite);
            item_tv_comment = (TextView) view.findViewById(R.id.item_tv_comment);
            ll_action.setOnClickListener(this);
            // The article author's avatar, item_im_user_photo, gets no listener, so only the
            // action area and the liker's avatar respond to taps.
            item_like_user_photo.setOnClickListener(this);
        }

        private int position;

        @Override
        public void refreshData(int position) {
            this.position = position;
            // Row fields and click targets are taken from the row's latest bind, via position and
            // info.
            info = ((LikeNotificationInfo) getItem(position));
            item_tv_user_name.setText(info.getLikedUsername());

            if (StringUtils.isNotEmpty(info.getLikedAvatar())) {
                GImageLoader.getInstance().displayImage(info.getLikedAvatar(), item_like_user_photo, InfoQUtil.getOptions());
            } else {
                GImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_default_avatar, item_like_user_photo, InfoQUtil.getOptions());
            }

            // The article author's avatar gets the same fallback.
            if (StringUtils.isNotEmpty(info.getArticleAvatar())) {
                GImageLoader.getInstance().displayImage(info.getArticleAvatar(), item_im_user_photo, InfoQUtil.getOptions());
            } else {
                GImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_default_avatar, item_im_user_photo, InfoQUtil.getOptions());
            }
            // These four values are set unchanged, with no fallback such as "0" for empty counts.
            item_tv_title.setText(info.getTitle());
            item_tv_commit_time.setText(info.getCreatedAt());        //发表时间
            item_tv_favorite.setText(info.getLikes());     //喜欢数
            item_tv_comment.setText(info.getComments());   //评论数

            if (StringUtils.equals("vip", info.getLikedIdentity())) {
                item_fl_big_v.setVisibility(View.VISIBLE);
            } else {
                item_fl_big_v.setVisibility(View.GONE);
            }
        }


        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.ll_action:
                    // The row's saved position becomes the article's index in the detail screen.
                    actionDailyDetailsActivity(activity, info, position);
                    break;
                case R.id.item_like_user_photo:
                    InfoQUtil.actionUserInfoActivity(activity, info.getLikedAvatar(),
                            info.getLikedUsername(),
                            info.getLikedUserid(),
                            info.getLikedIntrod(),
                            info.getLikedIdentity());
                    break;

            }
        }

        /**
         * 动作切换到显示详情界面
         *
         * @param context
         * @param info
         * @param index
         */
        public void actionDailyDetailsActivity(Context context, LikeNotificationInfo info, int index) {
            // A null notification starts nothing.
            if (info != null) {
                // The article is rebuilt from the notification; only the fields set below are
                // carried over, and its id comes from getArticleId.
                TechnicalArticleInfo technicalArticleInfo = new TechnicalArticleInfo();
                technicalArticleInfo.setPage(page);
                technicalArticleInfo.setIndex(index);
                technicalArticleInfo.setUrl(info.getUrl());
                technicalArticleInfo.setStarred(info.getStarred());
                technicalArticleInfo.setStars(info.getStars());
                technicalArticleInfo.setLiked(info.getLiked());
                technicalArticleInfo.setLikes(info.getLikes());
                technicalArticleInfo.setComments(info.getComments());
                technicalArticleInfo.setId(info.getArticleId());
                technicalArticleInfo.setTags(info.getTags());
                technicalArticleInfo.setTitle(info.getTitle());
                Intent intent = new Intent(context, DailyDetailsActivity.class);
                // The article is passed as an Intent extra under Constants.DAILY_DETAILS_INFO.
                intent.putExtra(Constants.DAILY_DETAILS_INFO, technicalArticleInfo);
                // The context here is the adapter's Activity, so the detail screen starts in the
                // same task.
                context.startActivity(intent);
            }
        }
    }
}
