/*
 * Shows the article list for one theme. initView reads the "themeid" extra, builds a hidden header
 * with an image, title, description and subscribe button, and adds it to a pull-to-refresh list
 * whose RecommendAdapter reads the items list. requestArchiveInfo fetches a page with a GET
 * request answered by fetchListener. The header button calls toggleSubscribe, whose request is
 * answered by operateListener; both requests share errorListener, one queue and one tag. onStop
 * cancels all requests under that tag, and pressing back sends a local "subscribe_theme" broadcast
 * when subscribed is true.
 */
package com.welnetro.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.framework.adapter.RecommendAdapter;
import com.welnetro.framework.bean.RecommendItemData;
import com.welnetro.framework.util.LoadingDialog;
import com.welnetro.framework.util.Logger;
import com.welnetro.framework.util.ToastUtils;
import com.welnetro.framework.util.UrlUtils;
import com.welnetro.framework.util.VolleyManager;
import com.welnetro.guancha.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubjectActivity extends BaseActivity {
    /**
     * Read from the "themeid" extra in initView; if the extra is missing it is null, and string
     * concatenation then appends the text "null" to request URLs.
     */
    private String themeId;
    /**
     * Each listener is built once at field initialization with this activity and reused for every
     * request.
     */
    Response.Listener<JSONObject> fetchListener = new FetchSuccessListener(this);
    Response.Listener<JSONObject> operateListener = new OperateSuccessListener(this);

    AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    Response.ErrorListener errorListener = new ErrorListenerImpl(this);
    View headerView;
    ImageView headerImage;
    TextView titleView, descView;
    PullToRefreshListView listView;
    RecommendAdapter adapter;
    Gson gson;
    /**
     * Gates sendSubscribeBroadcast; starts false.
     */
    boolean subscribed = false;
    Button subscribeButton;
    LoadingDialog loadingDialog;
    /**
     * Sent as the pn parameter next to a fixed ps=10; starts at 1.
     */
    int pageNum = 1;
    /**
     * The same list instance is handed to the adapter in initView, so the adapter reads whatever
     * this list holds.
     */
    ArrayList<RecommendItemData> items = new ArrayList<RecommendItemData>();
    private RequestQueue requestQueue;
    /**
     * Tags every request so that onStop's cancelAll can find them all.
     */
    final String requestTag = getClass().getName();
    /**
     * A value of 1 makes toggleSubscribe send operate=2; any other value, including the default 0,
     * sends operate=1.
     */
    int subscribeState;

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed() finishes the activity.
        sendSubscribeBroadcast();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only btn_subscribe is handled here; initView registers this activity as that button's
        // click listener.
        switch (view.getId()) {
            case R.id.btn_subscribe:
                toggleSubscribe();
                break;
            default:
                break;
        }
    }

    /**
     * Must run before requestArchiveInfo or toggleSubscribe, since it sets themeId, requestQueue
     * and loadingDialog, which both use.
     */
    private void initView() {
        setOnBackClickListener(new BackClickListener(this));

        themeId = getIntent().getStringExtra("themeid");
        gson = new Gson();
        loadingDialog = LoadingDialog.create(this, R.string.loading);
        requestQueue = VolleyManager.getRequestQueue();
        setTitleBar("主题", true);
        // A ListView header needs AbsListView params.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = View.inflate(this, R.layout.subject_head_layout, null);
        headerView.setLayoutParams(params);
        headerImage = (ImageView) headerView.findViewById(R.id.iv_news_cat_pic);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        descView = (TextView) headerView.findViewById(R.id.tv_desc);
        subscribeButton = (Button) headerView.findViewById(R.id.btn_subscribe);
        // The header starts hidden even though it is added to the list.
        headerView.setVisibility(View.GONE);
        subscribeButton.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_lv);
        // Only pull-down refresh is enabled, with no pull-up gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new RefreshListener(this));
        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);
        // The header was added above before setAdapter, which older ListView versions require.
        adapter = new RecommendAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void updateLastUpdated(PullToRefreshBase<ListView> refreshView) {
        String val = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(val);
    }

    final void sendSubscribeBroadcast() {
        if (subscribed) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent();
            intent.setAction("subscribe_theme");
            manager.sendBroadcast(intent);
        }
    }

    /**
     * Example: with pageNum 1 and themeId "42", the parameters
     * "&ps=10&action=getOrderArchiveInfo&pn=1&themeId=42" are appended to buildUrl's result. When
     * offline, only a toast is shown and no listener is called.
     */
    final void requestArchiveInfo() {
        if (isNetworkAvailable()) {
            String url = UrlUtils.buildUrl("http://api.news.example/mobile/orderArchives.do");
            url = url + "&ps=10&action=getOrderArchiveInfo&pn=" + pageNum + "&themeId=" + themeId;
            Logger.debug(requestTag, "url:" + url);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, fetchListener, errorListener);
            request.setTag(requestTag);
            requestQueue.add(request);
        } else {
            ToastUtils.showStringRes(R.string.check_net);
        }
    }

    private void toggleSubscribe() {
        if (isNetworkAvailable()) {
            String url = UrlUtils.buildUrl("http://api.news.example/mobile/orderArchives.do");
            // Example: subscribeState 1 gives operate 2 and the unsubscribing text; any other
            // value gives operate 1 and the subscribing text.
            int operate = 1;
            if (subscribeState == 1) {
                operate = 2;
            }
            if (operate == 1) {
                loadingDialog.setLoadingText("正在进行订阅...");
            } else {
                loadingDialog.setLoadingText("正在取消订阅...");
            }
            // The dialog is shown before the request is queued; when offline no dialog appears.
            loadingDialog.show();
            url += "&action=orderArchive&operate=" + operate + "&themeId=" + themeId;
            Logger.debug(requestTag, "url:" + url);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, operateListener, errorListener);
            request.setTag(requestTag);
            requestQueue.add(request);
        } else {
            ToastUtils.showStringRes(R.string.check_net);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because initView looks up pull_refresh_lv in it.
        setContentView(R.layout.activity_subject);
        initView();
        listView.b(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_subject, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed and nothing else happens.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag keeps Volley from delivering late responses to the listeners after the
        // activity stops.
        requestQueue.cancelAll(requestTag);
    }
}
