/*
 * Article list for one category, named by the sectionPinyin argument that newInstance stores and
 * onCreate reads back. It follows the same load cycle as the hot spot list: the last server time
 * is restored per category from "<pinyin>_time", a first-page request with an empty time omits the
 * time parameter, and onStop cancels requests tagged "recommend_news_<pinyin>" and saves the time
 * again. The first load starts from onCreateView when already visible, or from onVisible once the
 * view exists and no request is running.
 */
package com.welnetro.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.framework.adapter.RecommendAdapter;
import com.welnetro.framework.bean.RecommendItemData;
import com.welnetro.framework.net.ApiRequest;
import com.welnetro.framework.util.Logger;
import com.welnetro.framework.util.PreferenceUtils;
import com.welnetro.framework.util.UrlUtils;
import com.welnetro.framework.util.VolleyManager;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsCategoryListFragment extends NewBaseFragment {
	private final String className = getClass().getName();
	PullToRefreshListView listView;
	ArrayList<RecommendItemData> items = new ArrayList<RecommendItemData>();
	int page = 1;
	RecommendAdapter adapter;
	Gson gson;
	private RequestQueue requestQueue;
	/**
	 * Read from the arguments in onCreate; -1 until then.
	 */
	private int sectionNumber = -1;
	private String sectionPinyin = null;
	private boolean viewCreated;
	String lastTime;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static NewsCategoryListFragment newInstance(int sectionNumber, String sectionPinyin) {
		NewsCategoryListFragment fragment = new NewsCategoryListFragment();
		Bundle args = new Bundle();
		args.putInt("news_section_number", sectionNumber);
		args.putString("news_section_pinyin", sectionPinyin);
		fragment.setArguments(args);
		return fragment;
	}

	private void initViews() {
	    // Per-category key, e.g. sectionPinyin "abc" reads "abc_time", the same key onStop writes.
	    lastTime = PreferenceUtils.getString(sectionPinyin + "_time");
		gson = new Gson();
		requestQueue = VolleyManager.getRequestQueue();
		listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_lv);
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				updateLastUpdatedLabel();
				page = 1;
                // Clearing lastTime plus page 1 sends the next request without a time parameter.
                lastTime = "";
				loadData();
			}
		});
		adapter = new RecommendAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	final void updateLastUpdatedLabel() {
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	@Override
	protected void loadData() {
		if (isNetworkAvailable()) {
			// Set before sending; cleared in onStop.
			loading = true;
			String url = UrlUtils.buildUrl("http://api.welnetro.com/mobile/getArticles.do");
			Logger.debug(className, "TIME:" + lastTime);
			if (page == 1 && "".equals(lastTime)) {
				// Example: sectionPinyin "abc", page 1, empty lastTime gives
				// "&action=list&ps=10&categoryId=iabc&pn=1"; the "i" is prefixed to the pinyin.
				url = url + "&action=list&ps=10&categoryId=i" + sectionPinyin + "&pn=" + page;
			} else {
				url = url + "&action=list&ps=10&categoryId=i" + sectionPinyin + "&pn=" + page + "&time=" + lastTime;
			}
			Logger.debug(className, "url:" + url);
			ApiRequest request = new ApiRequest(Request.Method.GET, url, null, successListener, errorListener);
			// The tag includes the category, so onStop cancels only this list's requests.
			request.setTag("recommend_news_" + sectionPinyin);
			requestQueue.add(request);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listView.j();
				}
			});
		}
	}

	@Override
	protected void onVisible() {
		// Passes only when the view exists, dataPending is false and no request is in flight.
		if (viewCreated && !dataPending && !loading) {
			listView.b(false);
		}
	}

	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			List<RecommendItemData> newItems = gson.fromJson(response.optJSONArray("articles").toString(),
					new TypeToken<List<RecommendItemData>>() {
					}.getType());
			// Later pages are filtered against the current items; page 1 replaces them below.
			if (page != 1)
				newItems = UrlUtils.removeSameNewsItem(items, newItems);
			if (page == 1) {
				Logger.debug(className, "refresh...");
                // optString yields "" when "time" is missing, so the next first-page request omits
                // the time parameter.
                lastTime = response.optString("time");
				adapter.clearNewsItems();
				listView.j();
				dataPending = false;
			} else {
				Logger.debug(className, "getting more");
				listView.j();
			}
			// Both branches add; page 1 cleared the adapter first, so its items replace the old
			// list.
			adapter.addNewsItems(newItems);
		}
	};
	/**
	 * Any Volley error only calls j(); loading is left as set by loadData.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			listView.j();
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// The pull-to-refresh header sits at position 0, so item i is at position i + 1. The
			// header and positions past the last item are ignored.
			if (position < 1 || position > items.size()) {
				return;
			}
			RecommendItemData newsData = items.get(position - 1);
			// detailUrl is used first, urlMobile only when it is null, and buildDetailUrl with
			// this list's sectionPinyin when the result is null or empty.
			String detailUrl = newsData.detailUrl;
			if (detailUrl == null)
				detailUrl = newsData.urlMobile;
			if (detailUrl == null || "".equals(detailUrl))
				detailUrl = UrlUtils.buildDetailUrl(newsData.aid, sectionPinyin);
			Intent intent = new Intent(Constants.ACTION_NEWS_DETAIL);
			intent.putExtra("url", detailUrl);
			intent.putExtra("title", newsData.title);
			intent.putExtra("aid", newsData.aid);
			startActivity(intent);
			getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			// Marks the article read after the detail screen has been started.
			adapter.setIsRead(newsData.aid);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created through newInstance; without arguments getArguments()
		// returns null.
		Bundle args = getArguments();
		sectionNumber = args.getInt("news_section_number");
		sectionPinyin = args.getString("news_section_pinyin");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Built once; NewBaseFragment.onDestroyView detaches the cached view so recreation skips
		// this branch.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_news_category, container, false);
			initViews();
			viewCreated = true;
			// When already visible the load starts here; otherwise onVisible starts it once
			// visibility arrives.
			if (visibleToUser) {
				listView.b(false);
			}
		}
		return rootView;
	}

	@Override
	public void onStop() {
		// Cancels before saving so late responses do not change lastTime after it is stored.
		requestQueue.cancelAll("recommend_news_" + sectionPinyin);
        loading = false;
		listView.j();
		PreferenceUtils.putString(sectionPinyin + "_time", lastTime);
		super.onStop();
	}
}
