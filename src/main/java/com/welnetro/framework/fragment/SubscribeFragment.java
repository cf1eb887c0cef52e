/*
 * Loads the user's subscribed themes into a pull-to-refresh list, ten per page, and opens
 * DetailActivity for a tapped row. loadData sends pn and, except on a first load with no saved
 * baseline, a time value stored under "subscribe_time". successListener accepts only a reply whose
 * page index matches pageIndex: page 1 replaces the rows, later pages are appended, and the page
 * number advances until the server reports the last page. The loading flag is set in loadData and
 * cleared on a reply, an error or onStop; onVisible and refreshList both check it before acting.
 */
package com.welnetro.framework.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.framework.activity.DetailActivity;
import com.welnetro.framework.adapter.ThemeAdapter;
import com.welnetro.framework.bean.ResponseResult;
import com.welnetro.framework.bean.ThemeData;
import com.welnetro.framework.net.ApiRequest;
import com.welnetro.framework.util.Logger;
import com.welnetro.framework.util.PreferenceUtils;
import com.welnetro.framework.util.UrlUtils;
import com.welnetro.framework.util.VolleyManager;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 订阅
 */
public class SubscribeFragment extends NewBaseFragment {

	final String className = this.getClass().getName();
	PullToRefreshListView listView;

	ThemeAdapter adapter;
	List<ThemeData> themes = new ArrayList<ThemeData>();

	Gson gson;
	int pageIndex = 1;
	/**
	 * Baseline time read from preferences and sent as the time parameter; when it equals "", the
	 * first item of page 1 supplies it.
	 */
	String lastTime;

	private RequestQueue requestQueue;
	/**
	 * Becomes true once the layout and the list exist; onVisible checks it so that listView is
	 * never touched before then.
	 */
	private boolean isViewCreated;
	/**
	 * Set from each reply's last-page flag; once true, onVisible stops acting.
	 */
	boolean isEnd;

	private void initViews() {
		lastTime = PreferenceUtils.getString("subscribe_time");

		gson = new Gson();
		requestQueue = VolleyManager.getRequestQueue();
		listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_lv);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				setLastUpdatedTime();
				loadData();
			}
		});
		adapter = new ThemeAdapter(getActivity(), themes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	final void setLastUpdatedTime() {
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	@Override
	protected void loadData() {
		// 联网判断
		if (!isNetworkAvailable()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listView.j();
					Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// Cleared again by both listeners and by onStop.
		loading = true;
		String url = UrlUtils.buildUrl("http://api.newsapp.example/mobile/orderArchives.do"); 
		String ps = "&ps=10";
		String pn = "&pn=" + pageIndex;
		// Only a page-1 request with an empty baseline omits time. Every other request sends it,
		// e.g. "&action=getOrderArchives&ps=10&pn=2&time=" followed by lastTime.
		if (pageIndex == 1 && "".equals(lastTime)) {
			url = url + "&action=getOrderArchives" + ps + pn;
		} else {
			String time = "&time=" + lastTime;
			url = url + "&action=getOrderArchives" + ps + pn + time;
		}

		Logger.debug(className, "url:" + url);
		ApiRequest request = new ApiRequest(Request.Method.GET, url, null, successListener, errorListener);
		request.setTag(className);
		requestQueue.add(request);
	}

	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Logger.debug(className, response.toString());
			loading = false;
			if (listView != null) {
				listView.j();
			}
			ResponseResult<List<ThemeData>> responseResult = gson.fromJson(response.toString(),
					new TypeToken<ResponseResult<List<ThemeData>>>() {
					}.getType());
			// isEnd is taken from every reply, even one for a different page.
			isEnd = responseResult.isLastPage();
			// A reply for any other page changes neither paging nor rows. Example: with pageIndex
			// 2, a reply for page 2 that is not the last page moves pageIndex to 3; a last-page
			// reply leaves it at 2.
			if (pageIndex == responseResult.getPageIndex()) {
				pageIndex = (isEnd) ? pageIndex : pageIndex + 1;
				List<ThemeData> items = responseResult.getDatas();

				Logger.debug("InterestFragment", "items: " + (items != null ? items.size() : 0));

				if (items != null && items.size() > 0) {

					// Page 1 replaces the old rows rather than appending. If no baseline exists
					// yet, its first item's time becomes the baseline.
					if (responseResult.getPageIndex() == 1) {
						if ("".equals(lastTime)) {
							ThemeData themeData = items.get(0);
							lastTime = themeData.getTime();
							PreferenceUtils.putString("subscribe_time", lastTime);
						}
						themes.clear();
					}
					themes.addAll(items);
					adapter.notifyDataSetChanged();
					
				}
			}

			// On the last page, listView.b(true) is called and the list jumps to its final row,
			// index themes.size() - 1.
			if (isEnd && listView != null) {
				listView.b(true);
				((ListView) listView.getRefreshableView()).setSelection(themes.size() - 1);
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.debug(className, "error ..." + error);
			// pageIndex is left unchanged, so the next load asks for the same page again.
			loading = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listView != null) {
						listView.j();
						Toast.makeText(getActivity(), R.string.loading_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list has a header row, so position 1 maps to themes index 0; positions outside
			// themes are ignored.
			position = position - 1;

			if (position < 0 || position > themes.size() - 1)
				return;

			Drawable drawable =view.findViewById(R.id.update).getBackground();
			// A tap is ignored while the row's update animation is running.
			if(drawable instanceof AnimationDrawable)
			{
				if(((AnimationDrawable) drawable).isRunning())
				{
					return;
				}
			}
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			// The tapped ThemeData is passed to DetailActivity under the extra key "themData".
			intent.putExtra("themData", themes.get(position));
			startActivity(intent);

		}
	};

	@Override
	protected void onVisible() {
		// Calls listView.b(false) only after the view exists, before the last page has arrived,
		// and while no request is running.
		if (isViewCreated && !isEnd && !loading) {
			listView.b(false);
		}
	}
	
	
	public void refreshList() {
		// Does nothing while a request is in flight; otherwise resets to page 1 and the top row.
		// RecommendFragment.refreshSubscribeList calls this method.
		if(!loading) {
			pageIndex = 1;
			((ListView) listView.getRefreshableView()).setSelection(0);
			listView.b(true);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is cached, so initViews runs only once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_subscribe, container, false);
			initViews();
			isViewCreated = true;
			// onVisible does nothing before isViewCreated is set, so when the fragment is already
			// visible this call takes its place.
			if (visibleToUser) {
				listView.b(false);
			}
		}

		return rootView;
	}
 
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Cancels the tagged requests, clears loading so that onVisible and refreshList can act
		// again, and calls listView.j(); the second j() call after super runs only when
		// listView.i() is false.
		requestQueue.cancelAll(className);
		loading = false;
		listView.j();
		super.onStop();

		if (listView != null && !listView.i()) {
			listView.j();
		}

	}

}
