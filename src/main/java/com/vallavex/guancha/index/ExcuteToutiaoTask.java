/*
 * Loads one page of the headline list for a tab of IndexViewPagerActivity and merges it into that
 * tab's list view. run finds the ToutiaoInfoListAdapter behind the page's pull-to-refresh list and
 * decides whether the cache may be read. It then hands a progress listener and a result listener
 * to the activity's shared ToutiaoListObject request. The per-tab counter
 * activity.mPageListViewIndexGlobal[currPageIndex] steers every branch. A value of 1 is a
 * first-page load that clears the adapter, scrolls to the top, resets the footer and may write the
 * cache and update times, while larger values append. Each non-empty success advances the counter
 * by one, and a failure leaves it alone, so the same page is asked for again.
 */
package com.vallavex.guancha.index;

import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.model.BaikeGuanchaInfo;
import com.vallavex.guancha.model.JSONObjectModel;
import com.vallavex.guancha.model.ListItemModel;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.FileTool;
import com.vallavex.guancha.view.HDPullToRefreshAndAutoLoadMoreView;
import com.welnetro.guancha.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members; every bit of shared state lives on the activity passed to run.
 */
public class ExcuteToutiaoTask {

    final static String TAG = "ExcuteToutiaoTask";

    /**
     * params goes to the request as given, and params[1] must parse as an int for the status-2
     * branch below. isReadCache is only ever narrowed here, never switched on. Nothing happens
     * when page, its list view or the unwrapped adapter is null.
     */
    public static void run(final IndexViewPagerActivity activity, final int currPageIndex, final View page, String[] params, boolean isReadCache) throws Exception {

        if (page != null) {

            final HDPullToRefreshAndAutoLoadMoreView pullToRefreshListView = (HDPullToRefreshAndAutoLoadMoreView) page.findViewById(R.id.listview_toutiao_info_list);

            if (pullToRefreshListView != null) {
                final ToutiaoInfoListAdapter tila;
                Adapter adapter = pullToRefreshListView.getRefreshableView().getAdapter();

                // A list with header or footer views wraps its adapter in HeaderViewListAdapter,
                // so it is unwrapped to reach the ToutiaoInfoListAdapter. The cast throws
                // ClassCastException if some other adapter is set.
                if (adapter instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter hvla = (HeaderViewListAdapter) adapter;
                    tila = (ToutiaoInfoListAdapter) hvla.getWrappedAdapter();
                } else {
                    tila = (ToutiaoInfoListAdapter) pullToRefreshListView.getRefreshableView().getAdapter();
                }

                if (tila != null) {


                    if (isReadCache) {
                        File f = new File(activity.getCacheDir() + "/toutiao_data_cache");
                        // The cache is offered only when the file exists and the tab is on its
                        // first page; any later page passes false.
                        if (f.exists() && activity.mPageListViewIndexGlobal[currPageIndex] == 1) {
                            isReadCache = true;
                        } else {
                            isReadCache = false;
                        }
                    }

                    // The request object is created lazily once and kept on the activity, so later
                    // calls reuse it.
                    if (activity.tlo == null) {
                        activity.tlo = new ToutiaoListObject();
                    }


                    // After the two listeners come 0, the narrowed cache flag, the same cache file
                    // name that is checked above and written below, and params.
                    activity.tlo.request(activity, new AsyncTaskProgressListener() {

                                @Override
                                public void show() {
                                    // Only show has an effect, switching the tab to layout 1; the
                                    // other progress hooks are empty.
                                    activity.switchLayout(1, currPageIndex);


                                }

                                @Override
                                public void setTitle(CharSequence title) {

                                }

                                @Override
                                public void setMessage(CharSequence message) {

                                }

                                @Override
                                public void dismiss() {

                                }
                            }
                            , new AsyncTaskResultListener<JSONObjectModel>() {
                                @Override
                                public void onAsyncTaskSuccess(JSONObjectModel jom) {
                                    // These two calls run on every success callback, before jom or
                                    // its status is checked.
                                    activity.layout_info_tip.setVisibility(View.GONE);
                                    activity.haveDataUI();

                                    if (page != null) {


                                        // The view is looked up again from page because this runs
                                        // later, once the request has finished.
                                        final HDPullToRefreshAndAutoLoadMoreView pullToRefreshListView = (HDPullToRefreshAndAutoLoadMoreView) page.findViewById(R.id.listview_toutiao_info_list);

                                        if (pullToRefreshListView != null) {
                                            // The counter is saved before it is incremented below,
                                            // so the completion call at the end still knows
                                            // whether this was a refresh (1) or a load-more.
                                            final int oriCurPageContentIdx = activity.mPageListViewIndexGlobal[currPageIndex];
                                            if (jom != null) {
                                                // Status 2 has its own branch below, and status 0 or
                                                // below reaches only the completion calls. Any other
                                                // positive status carries data, including 999.
                                                if (jom.status != 2 && jom.status > 0) {
                                                    ToutiaoInfoListAdapter tla;
                                                    Adapter adapter = pullToRefreshListView.getRefreshableView().getAdapter();

                                                    if (adapter instanceof HeaderViewListAdapter) {
                                                        HeaderViewListAdapter hvla = (HeaderViewListAdapter) adapter;
                                                        tla = (ToutiaoInfoListAdapter) hvla.getWrappedAdapter();
                                                    } else {
                                                        tla = (ToutiaoInfoListAdapter) pullToRefreshListView.getRefreshableView().getAdapter();
                                                    }

                                                    // Each element of result becomes one row of the
                                                    // outer adapter, and each row is itself a list of
                                                    // items shown by a nested list.
                                                    List<List<ListItemModel>> result = (List<List<ListItemModel>>) jom.value;
                                                    if (result != null) {
                                                        if (!result.isEmpty()) {
                                                            if (tla != null) {
                                                                // On a first-page load the old rows are dropped
                                                                // before the new ones are added, so a refresh
                                                                // replaces the list instead of appending to it.
                                                                if (activity.mPageListViewIndexGlobal[currPageIndex] == 1) {
                                                                    tla.clear();
                                                                }

                                                                tla.addSonList(result);


                                                                tla.notifyDataSetChanged();

                                                                if (activity.mPageListViewIndexGlobal[currPageIndex]== 1) {
                                                                    pullToRefreshListView.getRefreshableView().setSelection(0);
                                                                    // The footer is reset only when none is attached.
                                                                    if(pullToRefreshListView.getRefreshableView().getFooterViewsCount()==0) {
                                                                        pullToRefreshListView.resetFooter();
                                                                    }

                                                                    // Marks the first item of the first group with
                                                                    // item_type 1, after notifyDataSetChanged has
                                                                    // already run. That group must be non-empty, or
                                                                    // get(0) throws.
                                                                    result.get(0).get(0).item_type = 1;
                                                                }

                                                                // Only a first-page load that still has the raw JSON
                                                                // string touches the cache and the timestamps.
                                                                if (activity.mPageListViewIndexGlobal[currPageIndex] == 1 && !TextUtils.isEmpty(jom.json)) {
                                                                    // A status-1 response is saved to the cache file
                                                                    // with its status rewritten to 999. A response that
                                                                    // arrives with 999 takes the else branch below,
                                                                    // which only refreshes the local update time.
                                                                    if (jom.status == 1) {
                                                                        try {
                                                                            JSONObject jo = new JSONObject(jom.json);
                                                                            jo.put("status", 999);
                                                                            // jom.status is changed as well, so it matches the
                                                                            // saved copy.
                                                                            jom.status = 999;
                                                                            FileTool.write2CacheFile(0, "toutiao_data_cache", jo.toString(), activity, 0);
                                                                        } catch (JSONException e) {
                                                                            L.e(TAG, e);
                                                                        }

                                                                        // The first item of the first group must hold a
                                                                        // BaikeGuanchaInfo. Its guancha_create_time is
                                                                        // compared with the tab's latest_create_time, and a
                                                                        // null item_obj skips the timestamp update entirely.
                                                                        BaikeGuanchaInfo bgi = (BaikeGuanchaInfo) result.get(0).get(0).item_obj;
                                                                        if (bgi != null) {
                                                                            // For example, stored 100 and new 120 updates both
                                                                            // fields, while stored 120 and new 120 sets only
                                                                            // latest_native_update_time to now.
                                                                            if (activity.lstIndexAllList.get(currPageIndex).latest_create_time != bgi.guancha_create_time) {//表面真的有更新
                                                                                activity.lstIndexAllList.get(currPageIndex).latest_create_time = bgi.guancha_create_time;
                                                                                activity.lstIndexAllList.get(currPageIndex).latest_native_update_time = System.currentTimeMillis();

                                                                                // Called after the field is set, so the activity
                                                                                // reads the new time.
                                                                                activity.updateIndexTimeInfo();

                                                                                pullToRefreshListView.setUpdateTime(activity.lstIndexAllList.get(currPageIndex).latest_native_update_time, false);

                                                                            } else {//非真实更新
                                                                                activity.lstIndexAllList.get(currPageIndex).latest_native_update_time = System.currentTimeMillis();

                                                                                activity.updateIndexTimeInfo();

                                                                                pullToRefreshListView.setUpdateTime(activity.lstIndexAllList.get(currPageIndex).latest_native_update_time, false);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        activity.lstIndexAllList.get(currPageIndex).latest_native_update_time = System.currentTimeMillis();

                                                                        activity.updateIndexTimeInfo();

                                                                        pullToRefreshListView.setUpdateTime(activity.lstIndexAllList.get(currPageIndex).latest_native_update_time, false);
                                                                    }
                                                                }

                                                                // The page advances only after a non-empty result,
                                                                // so a refresh moves the counter from 1 to 2.
                                                                // mIsRefresh is cleared for this tab.
                                                                activity.mPageListViewIndexGlobal[currPageIndex]++;
                                                                activity.mIsRefresh[currPageIndex] = false;
                                                                result.clear();

                                                                // The analytics event records the tab's item_name
                                                                // and the page number after the increment, so a
                                                                // first-page load reports 2.
                                                                HashMap<String, String> category = new HashMap<String, String>();
                                                                category.put("name", activity.lstIndexAllList.get(currPageIndex).item_name);
                                                                category.put("page", activity.mPageListViewIndexGlobal[currPageIndex].toString());
                                                                MobclickAgent.onEvent(activity, "guancha_category_list_more", category);
                                                            }
                                                        } else if (result.isEmpty() && pullToRefreshListView != null && tla != null) {
                                                            if (!tla.isEmpty()) {
                                                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();

                                                                pullToRefreshListView.setIsMore(false);
                                                            } else {
                                                                Toast.makeText(activity, "分类列表数据为空", Toast.LENGTH_SHORT).show();
                                                                activity.switchLayout(3, currPageIndex);
                                                            }
                                                        }
                                                    } else {
                                                        // A null decoded value is treated as a load error
                                                        // and switches to layout 3, whatever rows are
                                                        // already shown.
                                                        Toast.makeText(activity, "数据加载出错", Toast.LENGTH_SHORT).show();
                                                        activity.switchLayout(3, currPageIndex);
                                                    }
                                                } else if (jom.status == 2 && activity.mPageListViewIndexGlobal[currPageIndex] == 1) {
                                                    activity.lstIndexAllList.get(currPageIndex).latest_native_update_time = System.currentTimeMillis();

                                                    activity.updateIndexTimeInfo();

                                                    pullToRefreshListView.setUpdateTime(activity.lstIndexAllList.get(currPageIndex).latest_native_update_time, false);

                                                    // 行不变：下次加载仍显示的各页之后的那一页
                                                    activity.mPageListViewIndexGlobal[currPageIndex] = (tila.getCount() - 1) / Integer.parseInt(params[1]) + 2;
                                                }

                                            } else {
                                                // A null jom only shows a toast; the completion
                                                // calls below still run.
                                                Toast.makeText(activity, "数据加载出错", Toast.LENGTH_SHORT).show();
                                            }

                                            // Closes whichever indicator matches the counter's
                                            // value from before this callback changed it. A
                                            // refresh also resets the footer.
                                            if (oriCurPageContentIdx == 1) {
                                                pullToRefreshListView.onRefreshComplete();
                                                pullToRefreshListView.resetFooter();
                                            } else {
                                                pullToRefreshListView.onLoadMoreComplete();
                                            }
                                        }

                                    }
                                }

                                @Override
                                public void onAsyncTaskFailure(Exception e) {
                                    // Failure never changes the counter, so the next attempt
                                    // requests the same page.
                                    L.e(TAG, e);
                                    if (page != null) {
                                        final HDPullToRefreshAndAutoLoadMoreView pullToRefreshListView = (HDPullToRefreshAndAutoLoadMoreView) page.findViewById(R.id.listview_toutiao_info_list);

                                        if (pullToRefreshListView != null) {
                                            // A counter of 1 ends the refresh indicator, and a
                                            // counter above 1 puts the load-more footer into its
                                            // error state.
                                            if (activity.mPageListViewIndexGlobal[currPageIndex] == 1) {
                                                pullToRefreshListView.onRefreshComplete();
                                            } else if (activity.mPageListViewIndexGlobal[currPageIndex] > 1) {
                                                pullToRefreshListView.onLoadError();
                                            }


                                            // When this returns true, the generic toasts below are
                                            // skipped.
                                            boolean flagShowErr = Utils.showCommonError(activity, e);


                                            ToutiaoInfoListAdapter tla;
                                            Adapter adapter = pullToRefreshListView.getRefreshableView().getAdapter();

                                            if (adapter instanceof HeaderViewListAdapter) {
                                                HeaderViewListAdapter hvla = (HeaderViewListAdapter) adapter;
                                                tla = (ToutiaoInfoListAdapter) hvla.getWrappedAdapter();
                                            } else {
                                                tla = (ToutiaoInfoListAdapter) pullToRefreshListView.getRefreshableView().getAdapter();
                                            }
                                            if (tla != null) {
                                                // With no rows the tab switches to layout 3. With
                                                // rows the content stays and the toast asks the user
                                                // to pull down or scroll to the bottom to load
                                                // again.
                                                if (tla.isEmpty()) {
                                                    activity.switchLayout(3, currPageIndex);

                                                    if (!flagShowErr) {
                                                        Toast.makeText(activity, "加载数据出错", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    if (!flagShowErr) {
                                                        Toast.makeText(activity, "加载数据出错，请您下拉刷新或滚动到底部加载更多", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            , 0
                            ,isReadCache
                            ,"toutiao_data_cache"
                            ,params
                    );
                }
            }
        }

    }
}
