/*
 * Binds a list of comment notifications to list rows, each row handled by a DataHolder that caches
 * its views and also listens for clicks on them. refreshData picks the reply fields or the comment
 * fields by the item's type "reply_comment". It greys out rows that are already replied to or were
 * written by the logged-in user, and hides their reply button. Clicks open the article details, a
 * user profile, or pass the row position to the ReplyListener the host sets. The logged-in user's
 * id is read once when the adapter is built and compared on every bind.
 */
package org.melvotro.ui.adapter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.image.GImageLoader;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.util.List;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.entity.MessageCommentInfo;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.ui.activity.DailyDetailsActivity;
import org.melvotro.ui.adapter.extend.ViewHolder;
import org.melvotro.ui.enums.Page;
import org.melvotro.util.InfoQUtil;

public class MessageCommentListAdapter extends BaseAdapter {
    private static final Logger logger = LoggerFactory.getLogger(CommentListAdapter.class);


    private List<MessageCommentInfo> messageCommentInfoList;
    private Activity activity;
    private Page page;
    private ReplyListener replyListener;
    /**
     * Compared with each row's author id in refreshData; a match draws the row as already handled.
     */
    private String userId;

    public MessageCommentListAdapter(Activity activity, Page page, List<MessageCommentInfo> messageCommentInfoList){
        this.messageCommentInfoList = messageCommentInfoList;
        this.activity = activity;
        this.page = page;
        // Read only here, so a later change of the logged-in user does not reach the rows until a
        // new adapter is built.
        userId = AppContext.getInstance().getLoginUser().getId();
    }

    @Override
    public int getCount() {
        return messageCommentInfoList.size();
    }

    @Override
    public MessageCommentInfo getItem(int position) {
        return messageCommentInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DataHolder dataHolder = null;
        // A new row inflates the layout and keeps its holder as the tag. A recycled row reuses
        // that holder, so refreshData must set every view it touches, or the row keeps the
        // previous item's state.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_message_comment, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);

        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
        dataHolder.refreshData(position);
        return convertView;
    }

    /**
     * One holder per row view. It keeps position and messageCommentInfo from the last refreshData,
     * so a click on a recycled row acts on the item the row shows now.
     */
    private class DataHolder extends OnSingleClickListener implements ViewHolder {

        private View item_view;

        private ImageView iv_avatar;
        private View rl_action;
        private TextView tv_create_at;
        private TextView tv_comment_count;
        private TextView tv_like_count;
        private TextView tv_username;
        private TextView tv_content;
        private TextView tv_article_title;
        private TextView tv_reply;

        private View item_fl_big_v;

        private ImageView iv_article_avatar;

        private MessageCommentInfo messageCommentInfo;

        private int position;

        public DataHolder(View parent) {
            initView(parent);
        }


        @Override
        public void initView(View parent) {
            item_view = parent.findViewById(R.id.item_view);
            tv_username = (TextView) parent.findViewById(R.id.tv_username);
            tv_like_count = (TextView) parent.findViewById(R.id.tv_like_count);
            tv_article_title = (TextView) parent.findViewById(R.id.tv_article_title);
            tv_comment_count = (TextView) parent.findViewById(R.id.tv_comment_count);
            tv_content = (TextView) parent.findViewById(R.id.tv_content);
            tv_create_at = (TextView) parent.findViewById(R.id.tv_create_at);
            iv_avatar = (ImageView) parent.findViewById(R.id.item_like_user_photo);
            tv_reply = (TextView) parent.findViewById(R.id.tv_reply);
            rl_action = parent.findViewById(R.id.rl_action);
            iv_article_avatar = (ImageView) parent.findViewById(R.id.iv_article_avatar);
            item_fl_big_v = parent.findViewById(R.id.item_fl_big_v);

            // All four views share this holder as listener, and onSingleClick tells them apart by
            // view id.
            tv_reply.setOnClickListener(this);
            rl_action.setOnClickListener(this);
            iv_avatar.setOnClickListener(this);
            iv_article_avatar.setOnClickListener(this);
        }

        @Override
        public void refreshData(int position) {
            MessageCommentInfo item = getItem(position);

            //判断是不是评论
            if(StringUtils.equals(item.getType(),"reply_comment")){
                // A "reply_comment" row is headed by the replier's name; any other type shows the
                // original commenter.
                tv_username.setText(item.getReplyCommentUsername());
            }else{
                tv_username.setText(item.getCommentUsername());
            }

            this.position = position;
            messageCommentInfo = item;

            // The reply author's avatar, as the name shows for a reply; a row without a reply
            // falls back to the comment author's avatar.
            String avatar = "";
            // Uses the reply author's avatar when one is present, otherwise the commenter's.
            if(StringUtils.isNotEmpty(item.getReplyCommentAvatar())){
                avatar = item.getReplyCommentAvatar();
            }else{
                avatar = item.getCommentAvatar();
            }

            GImageLoader.getInstance().displayImage(avatar, iv_avatar, InfoQUtil.getOptions());
            GImageLoader.getInstance().displayImage(item.getArticleAvatar(), iv_article_avatar
                    , InfoQUtil.getOptions());

            String id = "";
            // Uses the same fallback as the avatar: the reply author's id when it is non-empty,
            // else the commenter's id.
            if(StringUtils.isNotEmpty(item.getReplyCommentUserid())){
                id = item.getReplyCommentUserid();
            }else{
                id = item.getCommentUserid();
            }

            // A row is muted when its reply flag is "1" or its author is the logged-in user. For
            // example, userId "42" and a reply by "42" hide the reply button and grey the text.
            // Both branches set the same properties, so a recycled row never keeps the other
            // state.
            if (StringUtils.equals("1", item.getReply())
                    || StringUtils.equals(userId, id) ) {
                tv_reply.setVisibility(View.GONE);
                tv_content.setTextColor(activity.getResources().getColor(R.color.gray_a0));
                tv_username.setTextColor(activity.getResources().getColor(R.color.gray_a0));
                tv_article_title.setTextColor(activity.getResources().getColor(R.color.gray_a0));
                tv_like_count.setSelected(true);
                tv_comment_count.setSelected(true);
            } else {
                tv_reply.setVisibility(View.VISIBLE);
                tv_content.setTextColor(activity.getResources().getColor(R.color.black_33));
                tv_article_title.setTextColor(activity.getResources().getColor(R.color.black_33));
                tv_username.setTextColor(activity.getResources().getColor(R.color.black_33));
                tv_like_count.setSelected(false);
                tv_comment_count.setSelected(false);

            }

            // Reply rows take the badge from the replier's identity and show the reply text
            // prefixed with the commenter's name. Other rows use the commenter's identity and the
            // plain comment.
            if(StringUtils.equals(item.getType(),"reply_comment")){
                setBigState(messageCommentInfo.getReplyCommentIdentity());
                setReplyStyle(item.getCommentUsername(), item.getReplyComment(), tv_content);
            }else{
                setBigState(messageCommentInfo.getCommentIdentity());
                tv_content.setText(item.getComment());
            }

            tv_like_count.setText(item.getLikes());
            tv_comment_count.setText(item.getComments());
            tv_article_title.setText(item.getTitle());
        }

        /**
         * Shows the badge only when the identity equals "vip"; any other value hides it, which
         * clears a badge left over on a recycled row.
         */
        private void setBigState(String identity) {
            if(StringUtils.equals("vip", identity)){
                item_fl_big_v.setVisibility(View.VISIBLE);
            }else{
                item_fl_big_v.setVisibility(View.GONE);
            }
        }

        /**
         * Copies the article fields carried by the notification into a TechnicalArticleInfo, tags
         * it with this adapter's page and the row index, and hands it to DailyDetailsActivity as
         * an extra. A null info starts nothing.
         */
        public void actionDailyDetailsActivity(Context context,MessageCommentInfo info, int index) {
            if (info != null) {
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
                technicalArticleInfo.setTitle(info.getTitle());
                Intent intent = new Intent(context, DailyDetailsActivity.class);
                intent.putExtra(Constants.DAILY_DETAILS_INFO, technicalArticleInfo);
                context.startActivity(intent);
            }

        }

        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.rl_action://跳转文章详情
                    actionDailyDetailsActivity(activity, messageCommentInfo, position);
                    break;
                case R.id.iv_article_avatar://跳转用户详情
                   InfoQUtil.actionUserInfoActivity(activity,messageCommentInfo.getArticleAvatar(),messageCommentInfo.getArticleUsername(),
                           messageCommentInfo.getArticleUserid(),messageCommentInfo.getArticleIntrod(),messageCommentInfo.getArticleIdentity());
                    break;
                case R.id.item_like_user_photo://跳转用户详情
                    actionCommentUserInfoActivity(messageCommentInfo);
                    break;
                case R.id.tv_reply:
                    // The listener gets only the row position, so it has to index the same list
                    // this adapter shows.
                    replyListener.reply(position);
                    break;
            }
        }

        /**
         * Opens the profile of whoever the row's name shows: the replier for "reply_comment",
         * otherwise the commenter. The fields come from the holder's messageCommentInfo, which is
         * the same item onSingleClick passes in.
         */
        private void actionCommentUserInfoActivity(MessageCommentInfo item) {
            if (item != null) {
                if(StringUtils.equals("reply_comment",item.getType())){
                    InfoQUtil.actionUserInfoActivity(activity,messageCommentInfo.getReplyCommentAvatar(),messageCommentInfo.getReplyCommentUsername(),
                    messageCommentInfo.getReplyCommentUserid(),messageCommentInfo.getReplyCommentIntrod(),messageCommentInfo.getReplyCommentIdentity());
                }else{
                    InfoQUtil.actionUserInfoActivity(activity,messageCommentInfo.getCommentAvatar(),messageCommentInfo.getCommentUsername(),
                            messageCommentInfo.getCommentUserid(),messageCommentInfo.getCommentIntrod(),messageCommentInfo.getCommentIdentity());
                }
            }
        }
    }

    //设置回复的样式
    private void setReplyStyle(String replyUsername, String content, TextView textView) {
        // Colours only the username. The text starts with a fixed two-character prefix, so the
        // span runs from 2 to 2 plus the name length. For example, the name "Ann" colours indexes
        // 2 to 4 (end 5) and leaves the colon and the content in the default colour.
        ForegroundColorSpan orange = new ForegroundColorSpan(activity.getResources().getColor(R.color.tv_orange)); //橙色
        SpannableString sp = new SpannableString("回复"+replyUsername + "："+content);
        sp.setSpan(orange, 2, replyUsername.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }
    /**
     * Implemented by the host; the tv_reply click calls it with the row position.
     */
    public interface ReplyListener{
        public void reply(int position);
    }
    public void setReplyListener(ReplyListener replyListener){
        this.replyListener = replyListener;
    }
}
