/*
 * Supplies rows for a list of system messages, each showing a creation time, a title and a body
 * text. getView inflates the row layout only when no recycled view is offered, keeps a DataHolder
 * in the view's tag, and then always calls refreshData to fill the row from the message at that
 * position. A body text holding an opening curly quote followed later by a closing one is split
 * into three parts, styled with the styleTextBlack and styleTextYellow appearances.
 */
package org.melvotro.ui.adapter.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.melvotro.R;
import org.melvotro.entity.SystemMessageInfo;
import org.melvotro.ui.adapter.extend.ViewHolder;

public class SystemMessageAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, so changes to it show only after
     * notifyDataSetChanged is called on this adapter.
     */
    private List<SystemMessageInfo> systemMessageInfoList;
    private Activity                activity;

    public SystemMessageAdapter(List<SystemMessageInfo> systemMessageInfoList, Activity activity) {
        this.systemMessageInfoList = systemMessageInfoList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return systemMessageInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return systemMessageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index is used as the id, so ids follow positions rather than messages when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder;
        // A new view gets its holder stored in its tag; a recycled view already carries one, so
        // its views are not looked up again.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_system_message, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }

        // Runs on both paths, because a recycled view still shows the message it was last bound to
        // until every field is overwritten here.
        dataHolder.refreshData(position);
        return convertView;
    }

    private class DataHolder implements ViewHolder {

        private TextView item_tv_time;
        private TextView item_tv_title;
        private TextView item_tv_content;


        public DataHolder(View convertView) {
            initView(convertView);
        }


        @Override
        public void initView(View view) {
            item_tv_time = (TextView) view.findViewById(R.id.item_tv_time);
            item_tv_title = (TextView) view.findViewById(R.id.item_tv_title);
            item_tv_content = (TextView) view.findViewById(R.id.item_tv_content);

        }

        @Override
        public void refreshData(int position) {
            // position is the one getView received, so it lies within the range getCount reported
            // for the same list.
            SystemMessageInfo info = systemMessageInfoList.get(position);
            item_tv_time.setText(info.getCreatedAt());
            item_tv_title.setText(info.getTitle());
            String str = info.getContent();
            // Spans are applied only when a closing curly quote follows the first opening one.
            // Example: "ab“cd”e" gives black [0,2) "ab", yellow [3,5) "cd" and black [6,7) "e". The
            // quote characters themselves get no span.
            if (str.contains("\u201c") && str.indexOf("\u201d") > str.indexOf("\u201c")) {
                SpannableString styledText;
                styledText = new SpannableString(str);
                styledText.setSpan(new TextAppearanceSpan(activity, R.style.styleTextBlack), 0, str.indexOf("\u201c"), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(activity, R.style.styleTextYellow), str.indexOf("\u201c") + 1, str
                        .indexOf("\u201d"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(activity, R.style.styleTextBlack), str.indexOf("\u201d") + 1, str
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The SPANNABLE buffer type keeps the spans set above when the text is shown.
                item_tv_content.setText(styledText, TextView.BufferType.SPANNABLE);
            } else {
                // Without a matching quote pair the content is shown as plain text, with no span
                // from an earlier binding.
                item_tv_content.setText(info.getContent());
            }
        }
    }
}
