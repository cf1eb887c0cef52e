/*
 * Shows the current user's messages of type 2 in a pull-to-refresh list. The root view is inflated
 * once, cached in rootView2 and detached from any old parent before it is returned, so the list
 * and adapter outlive view recreation. loadData sends a GET only when the view exists, the
 * fragment is visible, the first page has not yet been loaded and a network is available; a pull
 * resets page and dataLoaded first so the guard lets the request through. A page-1 response
 * replaces the adapter contents and any other page is added to them.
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
import com.welnetro.framework.adapter.FriendsAdapter;
import com.welnetro.framework.bean.FriendsData;
import com.welnetro.framework.util.Logger;
import com.welnetro.framework.util.ToastUtils;
import com.welnetro.framework.util.UrlUtils;
import com.welnetro.framework.util.VolleyManager;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendMessageFragment extends NewBaseFragment {
    /**
     * Sent as the pn query value and starts at 1; the refresh listener sets it back to 1 before
     * each reload.
     */
    int page = 1;
    private final String className = getClass().getName();
    PullToRefreshListView listView;
    List<FriendsData> friends = new ArrayList<FriendsData>();
    FriendsAdapter adapter;
    Gson gson;
    private RequestQueue requestQueue;
    private View rootView2;
    /**
     * Set after initViews, so loadData never touches listView before it exists.
     */
    private boolean viewCreated;
    /**
     * Set by a page-1 success and cleared by a pull; while true, loadData skips the request.
     */
    boolean dataLoaded;

    /**
     * Formats the current time with date and time, abbreviated, as the list's last-updated text.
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

        listView = (PullToRefreshListView) rootView2.findViewById(R.id.pull_refresh_lv);
        listView.setMode(Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                updateLastUpdatedLabel(refreshView);
                // Both resets must come before loadData, otherwise the dataLoaded check would
                // reject the reload.
                page = 1;
                dataLoaded = false;
                loadData();
            }
        });
        // The friends field is reassigned in successListener, so later updates reach the adapter
        // only through its clear, change and add calls.
        adapter = new FriendsAdapter(getActivity(), friends);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Any failed condition, including data already loaded or no network, falls to the else
        // branch.
        if (viewCreated && visibleToUser && !dataLoaded && isNetworkAvailable()) {
            String url = UrlUtils.buildUrl("http://api.welnetro.com/mobile/getMyMsg.do");
            // Example: page 1 appends "&action=show&type=2&ps=10&pn=1&userIden=" plus the user id
            // to the built URL; ps fixes the page size at 10.
            url = url + "&action=show&type=2&ps=10&pn=" + page + "&userIden=" + MyApplication.userId;
            Logger.debug(className, "url:" + url);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, successListener, errorListener);
            request.setTag(className);
            requestQueue.add(request);
        } else {
            // Posted through the static handler rather than called inline.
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
            friends = gson.fromJson(response.optJSONArray("list").toString(),
                    new TypeToken<List<FriendsData>>() {
                    }.getType());
            // Runs for every response, so the adapter is emptied before either branch fills it.
            adapter.clearNewsItems();
            if (page == 1) {
                listView.j();
                Logger.debug(className, "refresh...");
                // The response list is passed through removeDuplicates before the adapter sees it.
                friends = UrlUtils.removeDuplicates(friends);
                dataLoaded = true;
                adapter.changeNewsItems(friends);
            } else {
                listView.j();
                Logger.debug(className, "getting more");
                friends = UrlUtils.removeDuplicates(friends);
                adapter.addNewsItems(friends);
            }
        }
    };
    /**
     * Any Volley error, timeout or not, shows the net_timeout toast.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            listView.j();
            ToastUtils.show(R.string.net_timeout);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, initViews and the initial b(false) call happen only for the first
        // onCreateView.
        if (rootView2 == null) {
            rootView2 = inflater.inflate(R.layout.fragment_friend_message, container, false);
            initViews();
            viewCreated = true;
            listView.b(false);
        }
        // A View can have only one parent, so the cached view is removed from the old container
        // before the framework adds it again.
        ViewGroup parent = (ViewGroup) rootView2.getParent();
        if (parent != null) {
            parent.removeView(rootView2);
        }
        return rootView2;
    }

}
