/*
 * Shows the current user's messages of type 1 in a pull-to-refresh list. The root view is cached
 * in rootView3, built once and detached from any old parent before each return, so the list and
 * adapter are reused. loadData requests a page only when the view exists, the fragment is visible,
 * the first page has not loaded and a network is available; onCreateView calls it directly once,
 * and a pull resets page and dataLoaded and calls it again. A page-1 response replaces the adapter
 * contents and any other page is added.
 */
package com.welnetro.framework.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.framework.MyApplication;
import com.welnetro.framework.adapter.MessageAdapter;
import com.welnetro.framework.bean.MessageData;
import com.welnetro.framework.util.Logger;
import com.welnetro.framework.util.ToastUtils;
import com.welnetro.framework.util.UrlUtils;
import com.welnetro.framework.util.VolleyManager;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyMessageFragment extends NewBaseFragment {
	int page = 1;
	private final String className = getClass().getName();
	PullToRefreshListView listView;
	List<MessageData> messages = new ArrayList<MessageData>();
	MessageAdapter adapter;
	Gson gson;
	private RequestQueue requestQueue;
	private View rootView3;
	/**
	 * Set after initViews so loadData never uses listView before it exists.
	 */
	private boolean viewCreated;
	/**
	 * Set by a page-1 success and cleared by a pull; while true, loadData skips the request.
	 */
	boolean dataLoaded;

	/**
	 * Formats the current time with date and time, abbreviated, as the last-updated text.
	 */
	private void updateLastUpdatedLabel(PullToRefreshBase<ListView> p_refreshView) {
		// Update the LastUpdatedLabel
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		p_refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	private void initViews() {
		gson = new Gson();
		requestQueue = VolleyManager.getRequestQueue();

		listView = (PullToRefreshListView) rootView3.findViewById(R.id.pull_refresh_lv);
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				updateLastUpdatedLabel(refreshView);
				// Resets come before loadData so its dataLoaded check passes.
				page = 1;
				dataLoaded = false;
				loadData();
			}
		});
		adapter = new MessageAdapter(getActivity(), messages);
		listView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		// onVisible is not overridden here, so becoming visible alone does not call loadData; the
		// onCreateView call and pulls do.
		if (viewCreated && visibleToUser && !dataLoaded && isNetworkAvailable()) {
			String url = UrlUtils.buildUrl("http://api.welnetro.com/mobile/getMyMsg.do");
			// Example: page 1 appends "&action=show&type=1&ps=10&pn=1&userIden=" plus the user id;
			// ps sets 10 items per page.
			url = url + "&action=show&type=1&ps=10&pn=" + page + "&userIden=" + MyApplication.userId;
			Logger.debug(className, "url:" + url);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, successListener, errorListener);
			request.setTag(className);
			requestQueue.add(request);
		} else {
			// Every skipped case, including an already loaded first page, posts this through the
			// static handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listView.j();
				}
			});
		}
	}

	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			messages = gson.fromJson(response.optJSONArray("list").toString(),
					new TypeToken<List<MessageData>>() {
					}.getType());
			// Runs for every response, so the adapter is emptied before either branch fills it.
			adapter.clearNewsItems();
			if (page == 1) {
				listView.j();
				Logger.debug(className, "refresh...");
				// The parsed list passes through removeDuplicates before reaching the adapter.
				messages = UrlUtils.removeDuplicates(messages);
				dataLoaded = true;
				adapter.changeNewsItems(messages);
			} else {
				listView.j();
				Logger.debug(className, "getting more");
				messages = UrlUtils.removeDuplicates(messages);
				adapter.addNewsItems(messages);
			}
		}
	};
	/**
	 * Any Volley error shows the net_timeout toast.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			listView.j();
			ToastUtils.show(R.string.net_timeout);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView3 == null) {
			rootView3 = inflater.inflate(R.layout.fragment_my_message, container, false);
			initViews();
			viewCreated = true;
			// Called directly rather than through b(false); it loads only if visibleToUser is
			// already true.
			loadData();
		}
		// A View can have only one parent, so the cached view leaves its old container before
		// being returned.
		ViewGroup parent = (ViewGroup) rootView3.getParent();
		if (parent != null) {
			parent.removeView(rootView3);
		}
		return rootView3;
	}

}
