/*
 * Shows the message menu as rows with an icon, a label and an unread count, and draws only the
 * first three positions. Clicking a drawn row starts the screen for that position. If the row had
 * unread messages, the click then sets its count to zero in the shared list, tells the
 * FragmentUser which position changed, and redraws. The list belongs to the caller and is changed
 * in place here.
 */
package org.melvotro.ui.adapter.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ganguo.library.core.event.extend.OnSingleClickListener;

import java.util.List;

import org.melvotro.R;
import org.melvotro.entity.MessageUserInfo;
import org.melvotro.ui.activity.message.LikesActivity;
import org.melvotro.ui.activity.message.MessageCommentActivity;
import org.melvotro.ui.activity.message.SystemMessageActivity;
import org.melvotro.ui.adapter.extend.ViewHolder;
import org.melvotro.ui.fragment.FragmentUser;

public class MessageTabAdapter extends BaseAdapter {
    private Activity activity;
    private List<MessageUserInfo> messageUserInfoList;
    private FragmentUser fragmentUser;

    public MessageTabAdapter(FragmentUser fragmentUser, Activity activity, List<MessageUserInfo> messageUserInfoList){
        this.activity = activity;
        this.fragmentUser = fragmentUser;
        this.messageUserInfoList = messageUserInfoList;
    }

    @Override
    public int getCount() {
        return messageUserInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageUserInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DataHolder dataHolder = null;
        // A new row inflates the layout and keeps its holder in the tag; a recycled row reuses it
        // and is rebound by refreshData.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_user_message, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);

        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
        dataHolder.refreshData(position);
        return convertView;
    }


    /**
     * The click listener reads position, which refreshData stores only for positions below 3.
     */
    class DataHolder implements ViewHolder {
        private LinearLayout item_ll_message;
        private TextView item_tv_menu;
        private ImageButton item_ibtn_icon;
        private TextView item_tv_message_num;
        private int position;
        /**
         * One listener per holder. It reads the holder's position at click time, so it acts on the
         * position stored by the last visible bind.
         */
        private OnSingleClickListener onSingleClickListener = new OnSingleClickListener(){

            @Override
            public void onSingleClick(View v) {
                actionActivity();
            }
        };

        /**
         * 1.系统消息--跳转到系统消息Activity
         * 2.收到的喜欢--跳转到喜欢Activity
         * 3.收到的评论--跳转评论Activity
         */
        private void actionActivity() {
            // Position 0 opens system messages and 1 opens likes. Any other position opens
            // comments, and among the visible rows only position 2 gets there.
            if ( position == 0) {
                actionSystemActivity();
            } else if ( position == 1) {
                actionLikesActivity();
            } else {
                actionCommentActivity();
            }
            // The count is cleared after the activity starts and only when it is non-zero, so a
            // repeat click skips the fragment callback and the redraw.
            if (messageUserInfoList.get(position).getMessageNum() != 0) {
                messageUserInfoList.get(position).setMessageNum(0);//打开后，设置通知为0
                fragmentUser.refreshNotificationNum(position);
                notifyDataSetChanged();
            }
        }

        private void actionLikesActivity() {
            activity.startActivity(new Intent(activity,LikesActivity.class));
        }

        private void actionSystemActivity() {
            activity.startActivity(new Intent(activity,SystemMessageActivity.class));
        }

        private void actionCommentActivity() {
            activity.startActivity(new Intent(activity,MessageCommentActivity.class));
        }

        public DataHolder(View convertView){
            initView(convertView);
        }


        @Override
        public void initView(View view) {
            item_ll_message = (LinearLayout) view.findViewById(R.id.item_ll_message);
            item_tv_menu = (TextView) view.findViewById(R.id.item_tv_menu);
            item_ibtn_icon = (ImageButton) view.findViewById(R.id.item_ibtn_icon);
            item_tv_message_num = (TextView) view.findViewById(R.id.item_tv_message_num);
            item_ll_message.setOnClickListener(onSingleClickListener);
        }

        @Override
        public void refreshData(int position) {
            // Rows from position 3 on keep their space but are invisible, and their views are not
            // rebound.
            if(position >=3) {
                item_ll_message.setVisibility(View.INVISIBLE);
            }else{
                this.position = position;
                item_ll_message.setVisibility(View.VISIBLE);
                MessageUserInfo info = (MessageUserInfo) getItem(position);
                // getIcon holds a drawable resource id, which is decoded into a new bitmap on
                // every bind.
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), info.getIcon());
                item_ibtn_icon.setImageBitmap(bitmap);
                item_tv_menu.setText(info.getMenuText());
                item_tv_message_num.setText(""+info.getMessageNum());
                // A zero count hides the badge with INVISIBLE rather than GONE, so the row layout
                // does not shift as counts change.
                if (info.getMessageNum() == 0) {
                    item_tv_message_num.setVisibility(View.INVISIBLE);
                } else {
                    item_tv_message_num.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
