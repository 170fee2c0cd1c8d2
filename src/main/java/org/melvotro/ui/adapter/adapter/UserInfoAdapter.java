/*
 * Supplies rows for a list of articles, showing each one's title, remark, comment count and like
 * count. getView inflates the row layout only when no recycled view is offered, keeps a DataHolder
 * in the view's tag and always calls refreshData to bind the current article. Tapping a row's
 * action area opens the article's detail screen, passing the Page given to the constructor
 * together with the row's article and position.
 */
package org.melvotro.ui.adapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.util.StringUtils;

import java.util.List;

import org.melvotro.R;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.ui.adapter.extend.ViewHolder;
import org.melvotro.ui.enums.Page;
import org.melvotro.util.InfoQUtil;

public class UserInfoAdapter extends BaseAdapter {
	private List<TechnicalArticleInfo> userInfos;
	private LayoutInflater layoutInflater;
	private Context context;
	private Page page;

	public UserInfoAdapter(Context context, List<TechnicalArticleInfo> userInfos,final Page page) {
		this.context = context;
		this.userInfos = userInfos;
		layoutInflater = LayoutInflater.from(context);
        // Stored only to pass to the detail screen when a row's action area is tapped.
        this.page=page;
	}

	@Override
	public int getCount() {
		return userInfos.size();
	}

	@Override
	public Object getItem(int position) {

		return userInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index is used as the id, so ids follow positions rather than articles.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataHolder dataHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_user_info, null);
			dataHolder = new DataHolder(convertView);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) convertView.getTag();
		}
		// Runs for new and recycled views alike, so every field is rewritten for the current
		// position.
		dataHolder.refreshData(position);
		return convertView;
	}

	/**
	 * Holder kept in the row view's tag. info and position are replaced on every refresh, so a
	 * click always acts on the row bound last.
	 */
	class DataHolder implements ViewHolder {

		private TextView item_tv_title;
		private TextView item_tv_comment;
		private TextView item_tv_favorite;
		private TechnicalArticleInfo info;
		private int position;
		private TextView item_tv_remark;
		private View ll_action;

		public DataHolder(View convertView) {
			initView(convertView);
		}

		@Override
		public void initView(View view) {
			ll_action=view.findViewById(R.id.ll_action);
			item_tv_remark=(TextView)view.findViewById(R.id.tv_remark);
			item_tv_title = (TextView) view.findViewById(R.id.item_tv_title);
			item_tv_comment = (TextView) view.findViewById(R.id.item_tv_comment);
			item_tv_favorite = (TextView) view.findViewById(R.id.item_tv_favorite);
			// The listener field is assigned by its initializer before the constructor body calls
			// initView, so it is not null here.
			ll_action.setOnClickListener(onSingleClickListener);
		}

		@Override
		public void refreshData(int position) {
			this.position = position;
			// getItem returns Object, so the cast relies on the list holding TechnicalArticleInfo
			// items only.
			info = (TechnicalArticleInfo) getItem(position);
			// An empty field shows what a new row shows, so a recycled view never keeps the
			// previous row's text.
			if (StringUtils.isNotEmpty(info.getTitle())) {
				item_tv_title.setText(info.getTitle());
			} else {
				item_tv_title.setText("");
			}

			// An empty count shows "0" rather than a blank, for both comments and likes.
			if (StringUtils.isNotEmpty(info.getComments())) {
				item_tv_comment.setText(info.getComments());
			} else {
				item_tv_comment.setText("0");
			}

			if (StringUtils.isNotEmpty(info.getLikes())) {
				item_tv_favorite.setText(info.getLikes());
			} else {
				item_tv_favorite.setText("0");
			}
			if(StringUtils.isNotEmpty(info.getRemark())){
				item_tv_remark.setText(info.getRemark());
			} else {
				item_tv_remark.setText("");
			}
		}

		/**
		 * Each holder gets its own listener instance, which reads that holder's current info and
		 * position.
		 */
		private OnSingleClickListener onSingleClickListener=new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
                switch (v.getId()){
					case R.id.ll_action:
						// Uses the stored Context together with the holder's current info and
						// position, so the screen opened matches the row bound last.
						InfoQUtil.actionDailyDetailsActivity(page, context, info,position);
						break;
				}
			}
		};
	}
}
