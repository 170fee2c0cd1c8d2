/*
 * Renders comments into item_comment rows showing username, time, avatar, content and a badge for
 * "vip" authors. A comment with a non-empty replyUserid gets its content prefixed with "回复", the
 * replied-to name and "：", with the name coloured orange. Each DataHolder stores the comment and
 * position from its latest update, and its click listener uses them. A tap on the avatar opens the
 * author's profile, and a tap on the action area calls ReplyListener.reply(position), so
 * setReplyListener must be called before rows can be tapped.
 */
package org.melvotro.ui.adapter.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.image.GImageLoader;
import io.ganguo.library.ui.adapter.ListAdapter;
import io.ganguo.library.ui.adapter.ViewHolder;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import org.melvotro.AppContext;
import org.melvotro.R;
import org.melvotro.entity.CommentInfo;
import org.melvotro.util.InfoQUtil;

public class CommentListAdapter extends ListAdapter<CommentInfo> {

    private static final Logger logger = LoggerFactory.getLogger(CommentListAdapter.class);

    private ReplyListener replyListener;
    private String userId;

    public CommentListAdapter(Context mContext) {
        super(mContext);
        // userId is only filled when a user is logged in at construction, and setUserId can
        // replace it later.
        if (AppContext.getInstance().isLogined()) {
            userId = AppContext.getInstance().getLoginUser().getId();
        }
    }

    @Override
    public ViewHolder createView(Context context, int position, CommentInfo item) {
        // View.inflate with a null root inflates the row without a parent.
        return new DataHolder(View.inflate(context, R.layout.item_comment, null));
    }

    @Override
    public void updateView(ViewHolder viewHolder, int position, CommentInfo item) {
        DataHolder dataHolder = (DataHolder) viewHolder;
        dataHolder.tv_username.setText(item.getUsername());
        dataHolder.tv_create_at.setText(item.getCreatedAt());
        // position and item are stored on the holder so its click listener acts on the comment
        // bound last, not the one the view was created for.
        dataHolder.position = position;
        dataHolder.item = item;
        GImageLoader.getInstance().displayImage(item.getAvatar(), dataHolder.iv_avatar, InfoQUtil.getOptions());

        // The reply style is chosen by replyUserid, but the name shown comes from replyUsername.
        if (StringUtils.isNotEmpty(item.getReplyUserid())) {
            setReplyStyle(item.getReplyUsername(), item.getContent(), dataHolder.tv_content);
        } else {
            dataHolder.tv_content.setText(item.getContent());
        }

        // Only the exact identity "vip" shows the badge; anything else, null included, hides it
        // and frees its space.
        if (StringUtils.equals("vip", item.getIdentity())) {
            dataHolder.item_fl_big_v.setVisibility(View.VISIBLE);
        } else {
            dataHolder.item_fl_big_v.setVisibility(View.GONE);
        }
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private void setReplyStyle(String replyUsername, String content, TextView textView) {
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.tv_orange));
        SpannableString spannableString = new SpannableString("回复" + replyUsername + "：" + content);
        // The span starts after the two-character prefix and covers only the name; for example,
        // with "Ann" it covers indices 2 to 5, leaving "：" and the content uncoloured.
        spannableString.setSpan(foregroundColorSpan, 2, replyUsername.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    private class DataHolder extends ViewHolder {
        View item_view;
        TextView tv_username;
        TextView tv_content;
        TextView tv_create_at;
        ImageView iv_avatar;
        CommentInfo item;
        int position;
        public View ll_action;
        private View item_fl_big_v;

        public DataHolder(View parent) {
            super(parent);
            item_view = parent.findViewById(R.id.item_view);
            item_fl_big_v = parent.findViewById(R.id.item_fl_big_v);
            tv_username = (TextView) parent.findViewById(R.id.tv_username);
            tv_content = (TextView) parent.findViewById(R.id.tv_content);
            tv_create_at = (TextView) parent.findViewById(R.id.tv_create_at);
            iv_avatar = (ImageView) parent.findViewById(R.id.iv_avatar);

            ll_action = parent.findViewById(R.id.ll_action);

            // Both targets share one listener per holder, which switches on the view id.
            iv_avatar.setOnClickListener(onSingleClickListener);
            ll_action.setOnClickListener(onSingleClickListener);
        }

        private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_avatar:
                        InfoQUtil.actionUserInfoActivity(getContext(),
                                item.getAvatar(),
                                item.getUsername(),
                                item.getUserid(),
                                item.getIntrod(),
                                item.getIdentity());
                        break;
                    case R.id.ll_action:
                        // Only the position is handed to the listener, which must look up the
                        // comment itself.
                        replyListener.reply(position);
                        break;
                }
            }
        };
    }


    /**
     * Implemented by the screen using this adapter and set through setReplyListener.
     */
    public interface ReplyListener {

        void reply(int position);
    }
}
