/*
 * Search screen: the keyword typed in the field is sent when the keyboard's send action or Enter
 * key fires, results fill a list through SearchAdapter wrapped by ListAnimationAdapter, and
 * tapping a result opens DailyDetailsActivity with that item. The activity is its own TextWatcher
 * only to show or hide the clear button. keyword is the shared state: it is set on the editor
 * action and read by search, the response handler and setHint. An empty keyword clears the list
 * and hides the no-result text instead of querying.
 */
package org.melvotro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import io.ganguo.library.common.UIHelper;
import io.ganguo.library.core.event.extend.OnSingleClickListener;
import io.ganguo.library.core.event.extend.OnSingleItemClickListener;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.ui.extend.BaseActivity;
import io.ganguo.library.util.AndroidUtils;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import java.util.List;

import org.melvotro.R;
import org.melvotro.bean.Constants;
import org.melvotro.dto.TechnicalArticleDTO;
import org.melvotro.entity.TechnicalArticleInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.adapter.adapter.ListAnimationAdapter;
import org.melvotro.ui.adapter.adapter.SearchAdapter;
import org.melvotro.ui.listener.InfoQHttpsListener;

/**
 * 
 * Description: 搜索框
 * Search screen. A search runs only on the keyboard's send or Enter action, not while typing.
 */
public class SearchActivity extends BaseActivity implements TextWatcher{
	private ImageButton ib_clear,ib_close;
	private ListView lv_search;
	private EditText et_search_content;
	private TextView tv_search_null;
	/**
	 * Set only in the editor action, trimmed; it stays unchanged when the field is edited or
	 * cleared.
	 */
	private String keyword;
	private SearchAdapter searchAdapter;
	private ListAnimationAdapter listAnimationAdapter;
	private Logger logger=LoggerFactory.getLogger(SearchActivity.class);
	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_search);
		AndroidUtils.setBarColor(this, getResources().getColor(R.color.black));
	}

	@Override
	protected void initView() {
		ib_clear=(ImageButton)findViewById(R.id.ib_clear);
		ib_close=(ImageButton)findViewById(R.id.ib_close);
		lv_search=(ListView)findViewById(R.id.lv_search);
		et_search_content=(EditText)findViewById(R.id.et_search_content);
		tv_search_null=(TextView)findViewById(R.id.tv_search_null);
		searchAdapter=new SearchAdapter(this);
		// The list shows the animation wrapper, but data changes still go through searchAdapter
		// followed by notifyDataSetChanged.
		listAnimationAdapter=new ListAnimationAdapter(searchAdapter);
		listAnimationAdapter.setAbsListView(lv_search);
		lv_search.setAdapter(listAnimationAdapter);
	}

	@Override
	protected void initListener() {
		ib_clear.setOnClickListener(onSingleClickListener);
		ib_close.setOnClickListener(onSingleClickListener);
		et_search_content.addTextChangedListener(this);
		et_search_content.setOnEditorActionListener(onEditorActionListener);
		lv_search.setOnItemClickListener(onSingleItemClickListener);
	}

	@Override
	protected void initData() {
		
	}
	
	/**
	 * 搜索开始
	 */
	private void searchCode(){
		// A blank submission empties the results and hides the no-result text rather than sending
		// an empty query.
		if(StringUtils.isEmpty(keyword)){
			searchAdapter.clear();
			searchAdapter.notifyDataSetChanged();
			tv_search_null.setVisibility(View.GONE);
		}else{
			search();
		}
	}
	
	private void search(){
		ArticleModule.search(keyword, new InfoQHttpsListener(){
			
			@Override
			public void onStart() {
				// The loading dialog is tied to the request's start here and hidden in onFinish.
				UIHelper.showInfoQLoading(SearchActivity.this, "正在搜索");
				super.onStart();
			}
			
			@Override
			public void onSuccess(HttpResponse response) {
				// If the user submits an empty keyword while this request runs, keyword is now
				// empty and these results are dropped so the cleared list stays empty.
				if(!StringUtils.isEmpty(keyword)){
					TechnicalArticleDTO articleDTO=response.convert(TechnicalArticleDTO.class);
					logger.e(articleDTO.toString());
					handleData(articleDTO.getData().getArticles());
				}
			}
			
			@Override
			public void onFinish() {
				UIHelper.hideInfoQLoading();
				super.onFinish();
			}
		});
	}
	
	
	/**
	 * 处理返回数据
	 */
	private void handleData(List<TechnicalArticleInfo> articles){
		// Each search replaces earlier results entirely instead of adding to them.
		searchAdapter.clear();
		searchAdapter.addAll(articles);
		searchAdapter.notifyDataSetChanged();
		// No results shows the hint naming the keyword; any results hide a hint left from a
		// previous search.
		if(articles.size()==0){
			setHint();
		}else{
			if(tv_search_null.getVisibility()==View.VISIBLE){
				tv_search_null.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 显示没有搜索结果
	 */
	private void setHint(){
		// The prefix "没有“" is three characters, so the keyword occupies indexes 3 to 3 plus its
		// length. For "java" the text is "没有“java”搜索结果" and characters 3 to 6 turn orange, the end
		// index 7 being exclusive.
		SpannableString spannableString = new SpannableString("没有“"+keyword+"”搜索结果");
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.tv_orange));
		spannableString.setSpan(span, 3, keyword.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_search_null.setText(spannableString);
		tv_search_null.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing only toggles the clear button; it never starts a search.
		if(s.length()>0){
			ib_clear.setVisibility(View.VISIBLE);
		}else{
			ib_clear.setVisibility(View.GONE);
		}
		
	}
	
	
	private OnSingleClickListener onSingleClickListener= new OnSingleClickListener() {
		
		@Override
		public void onSingleClick(View v) {
			switch (v.getId()) {
			case R.id.ib_clear:
				// Clearing the text hides the clear button through afterTextChanged but leaves
				// keyword and the current results as they are until the next submission.
				et_search_content.setText("");
				break;
			case R.id.ib_close:
				onBackPressed();
				break;

			}
		}
	};
	
	private TextView.OnEditorActionListener onEditorActionListener=new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
			boolean handled = false;
			// event is null for plain IME actions, so the key code is read only when an event
			// exists.
			if (actionId == EditorInfo.IME_ACTION_SEND || (event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {   
				keyword=v.getText().toString().trim();
				searchCode();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);        
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);        
				// Returning true consumes the action; any other action returns false and is left
				// to the default handling.
				handled = true ;    
			}    
			return handled; 
		}  
	
	};
	
	
	private OnSingleItemClickListener onSingleItemClickListener=new OnSingleItemClickListener() {
		
		@Override
		public void onSingleItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getBaseContext(),DailyDetailsActivity.class);
			// The item at the tapped position in searchAdapter is passed under DAILY_DETAILS_INFO.
			intent.putExtra(Constants.DAILY_DETAILS_INFO, searchAdapter.getItem(position));
			startActivity(intent);
			
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same bottom slide exit animation as PushUrlActivity.
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
	}

}
