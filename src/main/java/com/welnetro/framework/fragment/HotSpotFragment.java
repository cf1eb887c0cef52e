/*
 * Shows the general article feed with a two-page image banner as the list header. initViews
 * restores the saved "hot_time" value, builds the banner and list, and loadData requests articles,
 * adding a time parameter except for a first page with an empty lastTime. A page-1 response clears
 * the adapter, stores the server's time and marks data as loaded; a later page drops items already
 * shown, removes the loading item and clears loading. The banner scrolls between onResume and
 * onStop, and onStop also cancels requests tagged with className and saves lastTime under
 * "hot_time" for the next creation.
 */
package com.welnetro.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welnetro.framework.view.MyImgScroll;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotSpotFragment extends NewBaseFragment {

    /**
     * Banner view that receives pageViews and the indicator layout in initViews.
     */
    MyImgScroll adScroll;//广告滚动
    LinearLayout viewBanner;
    /**
     * Filled by addAdImages before adScroll.setup uses it.
     */
    private List<View> pageViews;

    PullToRefreshListView listView;
    int page = 1;
    RecommendAdapter adapter;
    Gson gson;
    final String className = getClass().getName();
    ArrayList<RecommendItemData> items = new ArrayList<RecommendItemData>();
    private RequestQueue requestQueue;
    /**
     * Time string from the last page-1 response; an empty string makes a first-page request go out
     * without a time parameter.
     */
    String lastTime;
    private boolean viewCreated;
    boolean dataLoaded;

    /**
     * Two entries, matching the loop bound in addAdImages.
     */
    private int[] defaultImageIds = {R.drawable.default_news_cat_pic,
            R.drawable.default_news_cat_pic
    };

    private void initViews() {
        lastTime = PreferenceUtils.getString("hot_time");
        gson = new Gson();
        requestQueue = VolleyManager.getRequestQueue();
        pageViews = new ArrayList<View>();
        View hotHeadLayout = View.inflate(getActivity(), R.layout.hotspot_head_layout, null);
        // AbsListView.LayoutParams because the header lives inside a ListView; it fills the width
        // and wraps its height.
        hotHeadLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        adScroll = (MyImgScroll) hotHeadLayout
                .findViewById(R.id.viewpager_ad);
        viewBanner = (LinearLayout) hotHeadLayout.findViewById(R.id.vb);
        // Must run before setup so the banner receives both image pages.
        addAdImages();
        adScroll.setup(getActivity(), pageViews,
                this.viewBanner);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_lv);
        listView.setMode(Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.debug(className, "onRefresh hot");
                updateLastUpdatedLabel();
                page = 1;
                // An empty lastTime plus page 1 makes loadData take the branch without a time
                // parameter.
                lastTime = "";
                loadData();
            }
        });
        ((ListView) listView.getRefreshableView()).addHeaderView(hotHeadLayout);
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

    private void addAdImages() {
        // Bound of 2 equals the length of defaultImageIds; a larger bound would index past the
        // array.
        for (int i = 0; i < 2; i++) {
            ImageView imagePage = new ImageView(getActivity());
            imagePage.setImageResource(defaultImageIds[i]);
            imagePage.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(imagePage);
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Example with 3 items: positions 2, 3 and 4 map to items 0, 1 and 2, while positions
            // 0, 1 and 5 are ignored.
            if (position < 2 || position > items.size() + 1) {
                return;
            }
            RecommendItemData newsData = items.get(position - 2);
            // detailUrl is used first, urlMobile only when detailUrl is null, and buildDetailUrl
            // from aid and uchannel when the result is null or empty; an empty detailUrl skips
            // urlMobile.
            String detailUrl = newsData.detailUrl;
            if (detailUrl == null)
                detailUrl = newsData.urlMobile;
            if (detailUrl == null || "".equals(detailUrl))
                detailUrl = UrlUtils.buildDetailUrl(newsData.aid, newsData.uchannel);
            // Launched by action name through Constants.ACTION_NEWS_DETAIL, with url, title and
            // aid as extras.
            Intent intent = new Intent(Constants.ACTION_NEWS_DETAIL);
            intent.putExtra("url", detailUrl);
            intent.putExtra("title", newsData.title);
            intent.putExtra("aid", newsData.aid);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // Marks the article read only after the detail screen has been started.
            adapter.setIsRead(newsData.aid);
        }
    };

    @Override
    protected void loadData() {
        if (isNetworkAvailable()) {
            // Set before sending; cleared by the later-page success branch, the error listener and
            // onStop.
            loading = true;
            String url = UrlUtils.buildUrl("http://api.welnetro.com/mobile/getArticles.do");
            Logger.debug(className, "TIME:" + lastTime);
            // Example: page 1 with lastTime "" appends "&action=list&ps=10&pn=1"; with lastTime
            // "T" it appends the same plus "&time=T".
            if (page == 1 && "".equals(lastTime)) {
                url = url + "&action=list&ps=10&pn=" + page;
            } else {
                url = url + "&action=list&ps=10&pn=" + page + "&time=" + lastTime;
            }
            Logger.debug(className, "url:" + url);
            ApiRequest request = new ApiRequest(Request.Method.GET, url, null, successListener, errorListener);
            // Tag matches the cancelAll(className) call in onStop.
            request.setTag(className);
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

    /**
     * Called by NewBaseFragment each time the fragment becomes visible; starts a load only when
     * the view exists, the first page is not loaded and no request is in flight.
     */
    @Override
    protected void onVisible() {
        if (viewCreated && !dataLoaded && !loading) {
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
            // optString yields "" when the response has no "time", which sends the next first-page
            // request without a time parameter.
            if (page == 1) {
                Logger.debug(className, "refresh...");
                lastTime = response.optString("time");
                adapter.clearNewsItems();
                listView.j();
                dataLoaded = true;
            } else {
                Logger.debug(className, "getting more");
                adapter.removeLoadingItem();
                loading = false;
                listView.j();
            }
            // Both branches add; on page 1 the adapter was cleared just before, so the new items
            // replace the old ones.
            adapter.addNewsItems(newItems);
        }
    };


    /**
     * dataLoaded is left unchanged, so the next onVisible can try again.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            listView.j();
            adapter.removeLoadingItem();
            loading = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view is built once; NewBaseFragment.onDestroyView detaches it so this branch
        // is skipped on recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hotspot_layout, container, false);
            initViews();
            viewCreated = true;
            // When the fragment is already visible at creation the load starts here; otherwise
            // onVisible starts it later.
            if (visibleToUser) {
                listView.b(false);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopScroll in onStop.
        adScroll.startScroll();
    }

    @Override
    public void onStop() {
        adScroll.stopScroll();
        requestQueue.cancelAll(className);
        // Same key that initViews reads, so the next creation resumes from this time.
        PreferenceUtils.putString("hot_time", lastTime);
        loading = false;
        listView.j();
        super.onStop();
    }

}
