/*
 * Search screen that switches between recent-search history and live results as the user types.
 * Text changes and the keyboard search action each start a SearchObject request; the inner
 * progress and result listeners toggle the spinner, the aid button and the result or error panes.
 * History is read from DBManager and handed to its adapter through the handler as message 1. The
 * aid button acts as voice input when the box is empty and as clear otherwise, so showRecentSearch
 * and the request callbacks reset its icon.
 */
package com.vallavex.guancha.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.errors.ErrorMG;
import com.vallavex.guancha.sqlite.DBManager;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.voice.VoiceBaseActivity;
import com.welnetro.guancha.R;

import java.util.List;

/**
 * 搜索界面
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends VoiceBaseActivity implements OnClickListener{
	
	private static final String TAG = "SearchActivity";
	
	private EditText et_search;
	private ImageButton go_back;
	private ImageButton ib_search_aid;//语音搜索，清空搜索框按钮
	private ProgressBar pb_searching;
	LinearLayout ll_info_tip;//提示信息
	LinearLayout ll_search_result;//搜索结果
	
	/**
	 * History list with a clear-history footer; showRecentSearch shows it and hides
	 * realTimeSearchResultList, while a successful search does the reverse.
	 */
	private ListView historySearchList;
	private SearchResultAdapter historySearchAdapter;
	private ListView realTimeSearchResultList;//显示实时搜索结果
	private SearchResultAdapter realTimeSearchAdapter;
	
	private LinearLayout historyFooterView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(TAG, "SearchActivity");
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result);
		init();
	}

	private void init(){
		go_back = (ImageButton)findViewById(R.id.imagebutton_go_back);
		go_back.setOnClickListener(this);
		
		ib_search_aid = (ImageButton)findViewById(R.id.imagebutton_search_aid);
		ib_search_aid.setOnClickListener(this);
		
		et_search = (EditText)findViewById(R.id.et_edit_search);
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			// Returning false lets the editor also apply its default handling after the request
			// starts.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch(actionId){
				case EditorInfo.IME_ACTION_SEARCH://点击了键盘上的搜索按钮
					// Text is trimmed here, so spaces alone show the toast instead of searching,
					// unlike the text watcher, which sends untrimmed text.
					String content = et_search.getEditableText().toString().trim();
					if(content.length() > 0){
						new SearchObject().request(SearchActivity.this, 
								new SearchAsyncTaskProgressListener(), 
								new SearchAsyncTaskResultListener(), 
								content);
						
					}else{
						Toast.makeText(getApplicationContext(), "请输入要查询的关键字", Toast.LENGTH_LONG).show();
					}
				 break;
				}
				return false;
			}
		});
		et_search.addTextChangedListener(new SearchTextWatcher());
		
		pb_searching = (ProgressBar)findViewById(R.id.pb_searching);
		
		ll_search_result = (LinearLayout)findViewById(R.id.layout_search_result);
		ll_info_tip = (LinearLayout)findViewById(R.id.layout_info_tip);
		realTimeSearchResultList = (ListView)findViewById(R.id.listview_online_search_suggest);
		historySearchList = (ListView)findViewById(R.id.listview_recent_search);
		historyFooterView = new LinearLayout(this);
		
		// The footer button clears the searchhistroy table and the adapter; it does nothing when
		// the adapter is already empty.
		final Button btn = new Button(this);
		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		btnLP.setMargins(0, 10, 0, 0);
		btn.setLayoutParams(btnLP);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(historySearchAdapter.getCount() > 0){
					DBManager.getInstance(SearchActivity.this).clearTable("searchhistroy");
					btn.setText("无历史记录");
					historySearchAdapter.clear();
					historySearchAdapter.notifyDataSetChanged();
				}
			}
		});
		historyFooterView.addView(btn);
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		historySearchList.addFooterView(historyFooterView);
		
		historySearchAdapter = new SearchResultAdapter(this);
		historySearchList.setAdapter(historySearchAdapter);
		historySearchList.setOnItemClickListener(historySearchAdapter);
		
		realTimeSearchAdapter = new SearchResultAdapter(this);
		realTimeSearchResultList.setAdapter(realTimeSearchAdapter);
		realTimeSearchResultList.setOnItemClickListener(realTimeSearchAdapter);
		
		//解析传过来的数据
		Intent intent = getIntent();
		// Putting a passed search_word into the box fires SearchTextWatcher, which starts the
		// search; otherwise recent history is shown.
		if(intent != null && intent.getStringExtra("search_word") != null &&
				intent.getStringExtra("search_word").length() > 0){
			et_search.setText(intent.getStringExtra("search_word"));
		}else{
			showRecentSearch();
		}
	}
	
	
	/**
	 * 显示历史搜索记录
	 */
	private void showRecentSearch(){
		ll_info_tip.setVisibility(View.GONE);
		ll_search_result.setVisibility(View.VISIBLE);
		
		// Live results are emptied so stale suggestions do not reappear when the result list is
		// next shown.
		realTimeSearchAdapter.clear();
		realTimeSearchAdapter.notifyDataSetChanged();
		ib_search_aid.setImageResource(R.drawable.btn_speech_search_bar);
		// A search that was running hid the button; with history shown it offers voice input.
		ib_search_aid.setVisibility(View.VISIBLE);
		historySearchList.setVisibility(View.VISIBLE);
		realTimeSearchResultList.setVisibility(View.GONE);
		
		// The button label reflects the size read here, while the list itself is filled later by
		// the handler on message 1.
		List<SearchObject> jsonList = DBManager.getInstance(SearchActivity.this).getSearchHistoryObjectDBList();
		Button btn = (Button)historyFooterView.getChildAt(0);
		if(btn != null){
			if (jsonList.size() > 0) {
				btn.setText("清空历史");
			} else {
				btn.setText("无历史记录");
			}
		}
		// Sent through the handler instead of filling the adapter directly, so the adapter update
		// runs in a later main-thread pass.
		Message message = handler.obtainMessage(1, jsonList);
		handler.sendMessage(message);
	}

	/**
	 * 搜索框文字变化监听器
	 */
	class SearchTextWatcher implements TextWatcher{
		
		/**
		 * Length before the edit, compared afterwards so that only length-changing edits start a
		 * search.
		 */
		int lastLength = 0;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastLength = s.length();
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		public void afterTextChanged(Editable s) {
			String content = s.toString();
			// Example: replacing the selection "ab" with "cd" keeps length 2, so no request is
			// sent; typing a third character goes from 2 to 3 and searches. Clearing to length 0
			// shows history instead.
			if(lastLength != content.length() && content.length() > 0){
				L.d(TAG, "文本改变");
				new SearchObject().request(SearchActivity.this, 
						new SearchAsyncTaskProgressListener(),
						new SearchAsyncTaskResultListener(),
						content);
			}else if (content.length() == 0){
				showRecentSearch();
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_go_back:
			finish();
			break;
		case R.id.et_edit_search:
			showRecentSearch();
			break;
		case R.id.imagebutton_search_aid:
			// With an empty box the button opens voice input; otherwise it clears the text, which
			// through the watcher brings history back.
			if(et_search.getText().toString().trim().length() == 0){
				//打开语音识别对话框
				showVoiceDialog();
			}else{
				et_search.setText("");
			}
		}
	}
	
	/**
	 * 搜索异步事件进度监听
	 */
	class SearchAsyncTaskProgressListener implements AsyncTaskProgressListener{

		public void setTitle(CharSequence title) {}
		
		/**
		 * Hides the aid button during a search; dismiss does not restore it, the result listener
		 * does.
		 */
		public void show() {
			pb_searching.setVisibility(ProgressBar.VISIBLE);
			ib_search_aid.setVisibility(View.GONE);
		}
		
		public void setMessage(CharSequence message) {}
		
		public void dismiss() {
			pb_searching.setVisibility(ProgressBar.GONE);
		}
		
	}
	
	/**
	 * what 1 loads history; what 0 loads live results into their adapter and hides the spinner.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				List<SearchObject> jsonList = (List<SearchObject>)msg.obj;
				realTimeSearchAdapter.clear();
				realTimeSearchAdapter.addSonList(jsonList);
				realTimeSearchAdapter.notifyDataSetChanged();
				jsonList.clear();
				pb_searching.setVisibility(ProgressBar.GONE);
				break;
			case 1:
				List<SearchObject> historyList = (List<SearchObject>)msg.obj;
				historySearchAdapter.clear();
				historySearchAdapter.addSonList(historyList);
				historySearchAdapter.notifyDataSetChanged();
				historyList.clear();
				break;
			}
		}
	};
	
	/**
	 * 搜索异步事件结果监听
	 */
	class SearchAsyncTaskResultListener implements AsyncTaskResultListener<List<SearchObject>>{

		public void onAsyncTaskSuccess(List<SearchObject> result) {
			// The box may have been emptied while the request ran, so history takes precedence
			// over a late result.
			if(et_search.getEditableText().toString().trim().length() == 0){
				showRecentSearch();
			}else{
				ll_search_result.setVisibility(View.VISIBLE);
				ll_info_tip.setVisibility(View.GONE);
				pb_searching.setVisibility(ProgressBar.GONE);
				ib_search_aid.setVisibility(View.VISIBLE);
				ib_search_aid.setImageResource(R.drawable.btn_clear_search_bar);
				// A null result keeps the previous live results and list visibility.
				if(result != null){
					realTimeSearchAdapter.clear();
					realTimeSearchAdapter.addSonList(result);
					realTimeSearchAdapter.notifyDataSetChanged();
					result.clear();
					realTimeSearchResultList.setVisibility(View.VISIBLE);
					historySearchList.setVisibility(View.GONE);
				}
			}
		}

		public void onAsyncTaskFailure(Exception e) {
			pb_searching.setVisibility(ProgressBar.GONE);
			ib_search_aid.setVisibility(View.VISIBLE);
			if(et_search.getText().toString().trim().length() == 0){
				ib_search_aid.setImageResource(R.drawable.btn_speech_search_bar);
			}else{
				ib_search_aid.setImageResource(R.drawable.btn_clear_search_bar);
			}
			L.e(TAG, e.getMessage());
			//后台处理异常
			TextView txt_info_tip = (TextView)ll_info_tip.findViewById(R.id.txt_info_tip);
			// If showCommonError returns false and the error is not HD_10005, the generic text is
			// shown; HD_10005 shows the server message in the tip.
			boolean flagShowErr = Utils.showCommonError(getApplicationContext(), e);
			if(e instanceof ErrorMG){
				ErrorMG egg = (ErrorMG)e;
				if(TextUtils.equals("HD_10005", egg.error_no)){
					txt_info_tip.setText(egg.getMessage());
					flagShowErr = true;
				}
			}
			if(!flagShowErr)
				txt_info_tip.setText("OMG，搜索词条出错了:(");
			// The error tip replaces the result pane until a later success or showRecentSearch
			// hides it again.
			ll_info_tip.setVisibility(View.VISIBLE);
			ll_search_result.setVisibility(View.GONE);
		}
	}

	@Override
	public EditText getVoiceEditText() {
		return et_search;
	}

	
	
}
