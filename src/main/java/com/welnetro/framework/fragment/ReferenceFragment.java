/*
 * Shows the "内参" list: a pull-to-refresh ListView backed by referenceItems through a
 * ReferenceAdapter, with the same post-link dialog pattern as the recommend screen. onCreateView
 * builds the views once. A pull gesture calls loadData, which requests ten items for pageIndex and
 * passes the reply to CommentErrorListener or to errorListener. Both failure paths post to the
 * shared handler to end the refresh and show a toast. A handler message with what == 1 resets
 * paging to page one, and onStop cancels pending requests tagged with className.
 */
package com.welnetro.framework.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.framework.adapter.ReferenceAdapter;
import com.welnetro.framework.bean.ArchiveData;
import com.welnetro.framework.bean.ReferenceItemData;
import com.welnetro.framework.bean.UserInfo;
import com.welnetro.framework.net.ApiRequest;
import com.welnetro.framework.util.CommentAndReferenceUtils;
import com.welnetro.framework.util.Logger;
import com.welnetro.framework.util.PreferenceUtils;
import com.welnetro.framework.util.ToastUtils;
import com.welnetro.framework.util.UrlUtils;
import com.welnetro.framework.util.VolleyManager;
import com.welnetro.framework.view.CommentDialog;
import com.welnetro.guancha.R;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 内参页面
 */
public class ReferenceFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Used both as the log tag and as the Volley request tag that onStop cancels by.
	 */
	final String className = this.getClass().getName();

	private RequestQueue requestQueue;

	private View contentView;
	PullToRefreshListView listView;

	ReferenceAdapter adapter;
	ArrayList<ReferenceItemData> referenceItems = new ArrayList<ReferenceItemData>();

	Gson gson;

	LinearLayout emptyView;
	/**
	 * One-based page number sent as pn; errorListener steps it back after a failed request.
	 */
	int pageIndex = 1;

	private void setLastUpdatedTime(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	private void initViews() {
		gson = new Gson();
		requestQueue = VolleyManager.getRequestQueue();
		initPostLinkDialog();
		emptyView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.reference_empty_layout, null);
		((TextView) contentView.findViewById(R.id.tv_title_center)).setText("内参");
		((ImageView) contentView.findViewById(R.id.iv_title_left)).setVisibility(View.GONE);
		ImageView rightImageView = ((ImageView) contentView.findViewById(R.id.iv_title_right));
		rightImageView.setImageResource(R.drawable.icon_post_link);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setOnClickListener(this);
		listView = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_lv);
		// Starts with pull-from-top only; resetToFirstPage later switches the list to Mode.BOTH.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				setLastUpdatedTime(refreshView);
				loadData();
			}
		});
		// The adapter receives this fragment's handler, whose messages arrive in handleMessage
		// below.
		adapter = new ReferenceAdapter(getActivity(), referenceItems, handler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	CommentDialog postLinkDialog;
	private void initPostLinkDialog() {
		// Built the same way as on the recommend screen: a null parse falls back to an empty
		// UserInfo, the alias is used before the nickname, and the dialog is built only when both
		// a name and a user id exist.
		String UserInfoStr = PreferenceUtils.getString("userinfo");
		Gson gson = new Gson();
		UserInfo userInfo = gson.fromJson(UserInfoStr, UserInfo.class);
		if (userInfo == null) userInfo = new UserInfo();
		String UserNick = TextUtils.isEmpty(userInfo.userAlias)?userInfo.userNick:userInfo.userAlias;
		String text = MessageFormat.format(getString(R.string.post_link), UserNick, "plus.wiki.example");
		if (TextUtils.isEmpty(UserNick) || TextUtils.isEmpty(text) || TextUtils.isEmpty(userInfo.userId)) {
			ToastUtils.show("获取信息失败");
		} else {
			postLinkDialog = new CommentDialog(getActivity());
			postLinkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_post_link, null);
			TextView postLinkTv = (TextView) view.findViewById(R.id.tv_message);
			Button ok = (Button) view.findViewById(R.id.btn_ok);
			ok.setOnClickListener(this);

			// The nickname span assumes the name starts at offset 3 of the formatted text, so a
			// four-character name covers 3 to 7. The link span starts at the first indexOf match,
			// and tapping it dismisses the dialog.
			SpannableString span = new SpannableString(text);
			int color = getResources().getColor(R.color.c3292D5);
			// 昵称可点击
			span.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(color);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
				}
			}, 3, 3 + UserNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// 外链可点击
			int start = text.indexOf("plus.wiki.example");
			span.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(color);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					postLinkDialog.dismiss();
				}
			}, start, start + "plus.wiki.example".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			postLinkTv.setText(span);
			// Needed so that taps reach the ClickableSpans.
			postLinkTv.setMovementMethod(LinkMovementMethod.getInstance());
			postLinkDialog.setContentView(view);
		}
	}

	final void loadData() {
		// 联网判断
		if (!isNetworkAvailable()) {
			// The list and the toast are updated through the handler, and the return skips
			// building a request.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listView.j();
					Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// Example: with pageIndex 2, "&ps=10&pn=2" is appended to the URL returned by
		// UrlUtils.buildUrl.
		String url = UrlUtils.buildUrl("http://api.newsapp.example/mobile/myActivePage.do");
		String ps = "&ps=10";
		String pn = "&pn=" + pageIndex;
		url = url + ps + pn;
		Logger.debug(className, "url: " + url);
		ApiRequest request = new ApiRequest(Request.Method.GET, url, null, successListener, errorListener);
		request.a(true);
		// The tag lets onStop drop this request with cancelAll(className).
		request.setTag(className);
		requestQueue.add(request);
	}

	/**
	 * Successful replies are handled by a CommentErrorListener built around this fragment.
	 */
	Response.Listener<JSONObject> successListener = new CommentErrorListener(this);

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listView != null) {
						listView.j();
						Toast.makeText(getActivity(), R.string.loading_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Steps the page back so the next load asks again for the page that failed, e.g. 3
			// becomes 2; page 1 never drops to 0.
			if (pageIndex > 1) {
				pageIndex--;
			}
		}
	};

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Logger.debug(className, "handlerMessage ......");
		// Only what == 1 is handled here; every other message goes only to the superclass.
		if (msg.what == 1) {
			resetToFirstPage();
		}
	}

	public void resetToFirstPage() {
		// Returns to page 1 and the top row, then allows pulling from both the start and the end
		// of the list.
		pageIndex = 1;
		((ListView) listView.getRefreshableView()).setSelection(0);
		listView.b(false);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position-1 是因为listView添加了headerView
			position = position - 1;

			// After the header shift, rows outside referenceItems are ignored; tapping the first
			// data row gives position 1, which becomes index 0.
			if (position < 0 || position > referenceItems.size() - 1)
				return;
			ReferenceItemData referenceItemData = referenceItems.get(position);
			ArchiveData archiveData = referenceItemData.getArchiveData();
			String Title = "";
			// Only items with a positive archive id open the detail page, and the title passed is
			// always empty.
			if (archiveData.getArchiveId() - 0 > 0)
				CommentAndReferenceUtils.openDetail(getActivity(), referenceItemData, "", Title);
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_right:
			// The dialog is built on demand if it is still null, and shown only if that build
			// produced one.
			if(postLinkDialog == null) initPostLinkDialog();
			if(postLinkDialog != null) postLinkDialog.show();
			break;
			
		case R.id.btn_ok:
			postLinkDialog.dismiss();
			break;
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView is cached, so the views, the adapter and the listView.b(false) call happen
		// only on the first creation.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_reference, container, false);

			initViews();
			listView.b(false);
		}
		return contentView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels every pending request tagged with this class name, so stopped fragments get no
		// late replies through Volley.
		requestQueue.cancelAll(className);
	}

}
