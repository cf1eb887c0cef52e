/*
 * Shows a paged, pull-to-refresh list of voice comments for the document id passed as appID. A
 * pull from the top resets to page 0 and a pull from the bottom advances the page; both call
 * do_network, which sends the page size, page index and doc id to ArticleZhiShengObject. Page 0
 * replaces the adapter's rows and later pages append to them; failures step the page index back.
 * The record button's refreshUI inserts the user's new comment at the position the request object
 * reports. The adapter's change callback positions a floating section header, and
 * otherViewScrollTo records the pull offset that gates it.
 */
package com.vallavex.guancha.articlezhisheng;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.model.ListItemModel;
import com.vallavex.guancha.oauth.BaseLayoutActivity;
import com.vallavex.guancha.record.AudioRecordButton;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.view.HDProgressDialog;
import com.vallavex.guancha.view.PullToRefreshBase;
import com.vallavex.guancha.view.PullToRefreshListView;
import com.welnetro.guancha.R;

import java.util.List;

public class ArticleZhiShengListActivity extends BaseLayoutActivity implements
		AudioRecordButton.UIRefreshListener, ArticlezhishengAdapter.FloatTabListener,
		PullToRefreshBase.OnScrollOtherViewListener {

	private static final String tag = "ZhiShengListActivity";

	private ListView lv;
	private PullToRefreshListView ptr_lv;
	/**
	 * Rows requested per page.
	 */
	private int mPagePerCount = 5;
	/**
	 * Page being requested, starting at 0. onRefresh moves it up or resets it, and the failure
	 * paths step it back.
	 */
	private int mPageIndexGlobal = 0;
	private ArticlezhishengAdapter adapter;

	private long currentDocId;
	private String docName;

	private ImageView help;

	private LinearLayout floatTab;
	private TextView floatTab_tag;
	private TextView floatTab_docName;

	private AudioRecordButton arb;

	ArticleZhiShengObject azo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, "ZhiShengListActivity");
		Intent i = getIntent();
		if (i != null) {
			// The appID extra is used as the document id and defaults to 0.
			currentDocId = i.getLongExtra("appID", 0);
			docName = i.getStringExtra("doc_name");
		} else {
			// The toast and finish() do not end onCreate; the setup below still runs.
			Toast.makeText(this, //
					"访问失败", //
					Toast.LENGTH_LONG).show();
			finish();
		}
		floatTab = (LinearLayout) v.findViewById(R.id.ll_float_tab);
		floatTab_tag = (TextView) v.findViewById(R.id.txt_float_comment_type);
		floatTab_docName = (TextView) v.findViewById(R.id.txt_float_comment_doc_title);
		help = (ImageView) v.findViewById(R.id.iv_zhisheng_help);
		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				help.setVisibility(View.GONE);
			}
		});

		String zhishenghelp = CommonTool.getGlobal("CONFIG", "zhishenghelp",
				this);
		// The help overlay shows once: when the stored value is unset or anything other than
		// "false", it is shown and then "false" is saved.
		if (TextUtils.isEmpty(zhishenghelp) || !zhishenghelp.equals("false")) {
			help.setVisibility(View.VISIBLE);
			CommonTool.setGlobal("CONFIG", "zhishenghelp", "false", this);
		}

		ptr_lv = (PullToRefreshListView) v.findViewById(R.id.lv_zhishenglist);
		ptr_lv.setOnScrollOtherViewListener(this);
		lv = ptr_lv.getRefreshableView();
		adapter = new ArticlezhishengAdapter(this, docName, lv);
		adapter.setFloatTabListener(this);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(adapter);
		ptr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Only a pull from the top resets the page to 0. A pull from the bottom advances
				// it; for example, after pages 0 and 1 are loaded, the next request is for page 2.
				if (ptr_lv.hasPullFromTop()) {
					if (ptr_lv.getUpdateTime() < 0l) {
						ptr_lv.setUpdateTime(-2l);
					} else {
						ptr_lv.setUpdateTime(System.currentTimeMillis());
					}
					mPageIndexGlobal = 0;
				} else {
					mPageIndexGlobal++;
				}

				do_network();
			}
		});

		arb = (AudioRecordButton) findViewById(R.id.arb_article_zhishenglist);
		arb.setUIRefreshListener(this);// 当录音完成后更新ui
		// The initial load requests page 0.
		do_network();

	}

	/**
	 * Last pull offset reported by otherViewScrollTo; change() acts only while it is >= 0.
	 */
	private int currentScrollY;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			// Playback is stopped whenever the screen is left or destroyed.
			adapter.stopCurrentPlayButton();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.stopCurrentPlayButton();
		}
	}

	private void do_network() {
		// The order is page size, page index, doc id; for example, ["5", "2", "123"] asks for the
		// third page of document 123.
		String[] params = new String[] { String.valueOf(mPagePerCount),
				String.valueOf(mPageIndexGlobal), String.valueOf(currentDocId) };
		// One request object is kept, because refreshUI later reads its idxNewComment.
		if (azo == null) {
			azo = new ArticleZhiShengObject();
		}
		azo.request(this, new AsyncTaskProgressListener() {

			@Override
			public void show() {
				// Loading is shown as the list's own refresh spinner instead of a dialog.
				if (!ptr_lv.isRefreshing()) {
					ptr_lv.setRefreshing();
				}
			}

			@Override
			public void setTitle(CharSequence title) {

			}

			@Override
			public void setMessage(CharSequence message) {

			}

			@Override
			public void dismiss() {
				ptr_lv.onRefreshComplete();
			}
		}, new AsyncTaskResultListener<List<ListItemModel>>() {

			@Override
			public void onAsyncTaskSuccess(List<ListItemModel> result) {

				// An empty page only shows "no more" and leaves the index where it is. For
				// example, if page 3 comes back empty, the next bottom pull asks for page 4.
				if (result != null && result.size() == 0) {
					Toast.makeText(ArticleZhiShengListActivity.this,
							"没有更多了", Toast.LENGTH_LONG).show();

				} else {
					// A null result shows an error toast and keeps the current rows; the next bottom
					// pull asks for the failed page again.
					if (result == null) {
						if (mPageIndexGlobal > 0) {
							mPageIndexGlobal--;
						}
						Toast.makeText(ArticleZhiShengListActivity.this, //
								"加载吱声列表出错", //
								Toast.LENGTH_LONG).show();
						return;
					}
					// Page 0 replaces the rows and stamps the update time; other pages append.
					if (mPageIndexGlobal == 0) {
						ptr_lv.setUpdateTime(System.currentTimeMillis());
						adapter.clear();
					}
					adapter.addSonList(result);
					adapter.notifyDataSetChanged();
				}

			}
			@Override
			public void onAsyncTaskFailure(Exception e) {
				// The next bottom pull asks for the failed page again.
				if (mPageIndexGlobal > 0) {
					mPageIndexGlobal--;
				}
				// Any recording progress dialog still open is closed, so it does not stay on
				// screen after a failure.
				HDProgressDialog hdpd = arb.getProgressDialog();
				if (hdpd != null && hdpd.isShowing()) {
					hdpd.dismiss();
				}
				
				// When showCommonError returns true, the toasts below are skipped.
				boolean flagShowErr = Utils.showCommonError(ArticleZhiShengListActivity.this, e);

				ArticlezhishengAdapter aza;
				// A ListView with headers or footers wraps its adapter in HeaderViewListAdapter,
				// so the real adapter has to be unwrapped.
				Adapter a = ptr_lv.getRefreshableView()
						.getAdapter();
				if (a instanceof HeaderViewListAdapter) {
					HeaderViewListAdapter hvla = (HeaderViewListAdapter) a;
					aza = (ArticlezhishengAdapter) hvla.getWrappedAdapter();
				} else {
					aza = (ArticlezhishengAdapter)
							ptr_lv.getRefreshableView().getAdapter();
				}
				if (aza != null) {
					// An empty list suggests only a pull down; a list with rows also suggests
					// pulling up for more.
					if (aza.isEmpty()) {
						if(!flagShowErr){
						Toast.makeText(ArticleZhiShengListActivity.this,
								"加载数据出错，请您下拉刷新吱声列表", Toast.LENGTH_SHORT).show();
						}
					} else {
						if(!flagShowErr){
						Toast.makeText(ArticleZhiShengListActivity.this,
								"加载数据出错，请您下拉刷新或滚动到底部上拉加载更多",
								Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
		}, params);
	}

	@Override
	public int setContainerID() {
		return R.layout.article_zhishenglist_layout;
	}

	@Override
	public String setTitleName() {
		return "吱声列表";
	}

	// 录音完成后更新ui
	@Override
	public void refreshUI() {
		HDProgressDialog hdpd = arb.getProgressDialog();
		if (hdpd != null && hdpd.isShowing()) {
			hdpd.dismiss();
		}
		// Only a non-empty recording result is inserted, at the index taken from the last request.
		if (arb.jsonResultString != null
				&& !TextUtils.isEmpty(arb.jsonResultString)) {
			adapter.addMyComment(arb.jsonResultString, azo.idxNewComment);
		}
	}

	@Override
	public long getDocId() {
		return currentDocId;
	}

	@Override
	public void change(int position, int tag, boolean isnext, String docName) {
		if (currentScrollY >= 0) {
			int currentTop = 0;
			if (position >= 0) {
				// currentTop is the top of the second visible child; it stays 0 when that child is
				// missing or position is negative.
				View currentChildView = lv.getChildAt(1);
				if (currentChildView != null) {
					currentTop = currentChildView.getTop();
					L.d("top值==", currentTop);
				}

			}

			// 0: 隐藏浮动标签；1/10: 精彩吱声；2/20: 最新吱声
			switch (tag) {
			case 0:
				floatTab.setVisibility(View.GONE);
				break;
			case 1:
			case 10:
				floatTab.setVisibility(View.VISIBLE);
				floatTab_tag.setText("精彩吱声");
				floatTab_docName.setText(docName);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (isnext) {
					// Pushes the tab up as the next row reaches it. For example, with a tab height
					// of 60 and currentTop 20 the margin is -40; with currentTop 80 the value 20
					// is clamped to 0.
					int topmargin = -(floatTab.getHeight() - currentTop);
					if (topmargin > 0) {
						topmargin = 0;
					}
					lp.topMargin = topmargin;
				} else {
					lp.topMargin = 0;
				}

				floatTab.setLayoutParams(lp);

				break;

			// Tags other than 0, 1, 10, 2 and 20 leave the floating tab as it is.
			case 2:
			case 20:
				floatTab.setVisibility(View.VISIBLE);
				floatTab_tag.setText("最新吱声");
				floatTab_docName.setText(docName);
				LinearLayout.LayoutParams lp_ = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp_.topMargin = 0;

				floatTab.setLayoutParams(lp_);
				break;
			}
		}
	}

	@Override
	public void otherViewScrollTo(int y) {
		currentScrollY = y;
		// A negative y means the list is being pulled down.
		if (y < 0 && floatTab.getVisibility() == View.VISIBLE) {// 下拉时隐藏浮动标签
			floatTab.setVisibility(View.GONE);
		}
	}
}
