/*
 * Loads one page of a category list into the pull-to-refresh list on a pager page and merges the
 * reply into that list's CategoryListAdapter. run finds the adapter, chooses between the cached
 * file and the network, then issues the request through the activity's shared CategoryListObject.
 * The counter activity.mPageListViewIndexGlobal[currPageIndex] ties the steps together. A value of
 * 1 means the first page: it replaces the rows, may come from the cache and, when it arrives fresh
 * from the network, is written back to the cache; each non-empty page then advances the counter.
 * The success callback also updates the last-update times and ends the refresh or load-more
 * gesture, and the failure callback ends that gesture and shows an error state or message.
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

public class ExcuteCategoryTask {
    static final String TAG = "ExcuteCategoryTask";

    /**
     * params follow the CategoryListObject.setPamarList order: page, count, category type, time,
     * then optional comment data. params[1], the page size, must parse as an int for the status-2
     * branch below. No request is made when the page, its list view or the adapter is missing.
     */
    public static void run(final IndexViewPagerActivity activity, final int currPageIndex, final View page,
            String[] params, boolean isReadCache, final String catEnglishName) throws Exception {
        if (page != null) {
            final HDPullToRefreshAndAutoLoadMoreView pullToRefreshListView = (HDPullToRefreshAndAutoLoadMoreView)
                    page.findViewById(R.id.listview_toutiao_info_list);
            if (pullToRefreshListView != null) {
                final CategoryListAdapter cla;
                // When the list has headers or footers, getAdapter returns a
                // HeaderViewListAdapter, so the CategoryListAdapter is unwrapped from it; the
                // other branch takes the adapter to be a CategoryListAdapter itself.
                Adapter listAdapter = pullToRefreshListView.getRefreshableView().getAdapter();
                if (listAdapter instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter hvla = (HeaderViewListAdapter)listAdapter;
                    cla = (CategoryListAdapter)hvla.getWrappedAdapter(); 
                }
                else {
                    cla = (CategoryListAdapter)pullToRefreshListView.getRefreshableView().getAdapter();
                }
                if (cla != null) {
                    //生成缓存文件名
                    String fileName = catEnglishName + "_" + "category_data_cache";
                    
                    // One CategoryListObject lives on the activity and is reused for every
                    // category and page.
                    if (activity.clo == null) {
                        activity.clo = new CategoryListObject();
                    }
                    
                    // The cache file name is the English category name plus a suffix; for example,
                    // all gives all_category_data_cache, the same name the success callback writes
                    // to. The cache is read only when it is asked for, the file exists and the
                    // counter is 1, so a request for a later page or a missing file goes to the
                    // network.
                    if (isReadCache) {
                        //如果试图读取缓存
                        File f = new File(activity.getCacheDir() + "/" + fileName); 
                        if (f.exists() && activity.mPageListViewIndexGlobal[currPageIndex] == 1) {
                            //如果文件存在，并且是初次加载(第一页)
                            isReadCache = true;
                        }
                        else {
                            //否则走线上请求
                            isReadCache = false;
                        }
                    }
                    
                    // The request is asynchronous. Both listeners run later and look the list view
                    // up again from page, so they act on whatever adapter the page holds at that
                    // time.
                    activity.clo.request(activity, new AsyncTaskProgressListener() {

                        @Override
                        public void show() {
                            //loading动画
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

                    }, new AsyncTaskResultListener<JSONObjectModel>() {

                        @Override
                        public void onAsyncTaskSuccess(JSONObjectModel jom) {
                            // Any reply, even one with an error status, first hides the info tip
                            // and switches to the data UI.
                            activity.layout_info_tip.setVisibility(View.GONE);
                            activity.haveDataUI();

                            if (page == null) {
                                //没有内容View
                                return;
                            }
                            final HDPullToRefreshAndAutoLoadMoreView pullToRefreshListView = (HDPullToRefreshAndAutoLoadMoreView)page.findViewById(R.id.listview_toutiao_info_list);
                            if (pullToRefreshListView == null) {
                                //没有内容View
                                return;
                            }

                            // The counter is read before it can be advanced, so the final step
                            // still knows whether this was a refresh or a load-more. Example: a
                            // first page moves the counter from 1 to 2, yet oriCurPageContentIdx
                            // stays 1 and onRefreshComplete runs.
                            final int oriCurPageContentIdx = activity.mPageListViewIndexGlobal[currPageIndex];
                            if (jom != null) {
                                // Status 1 from the network and any status above 2, such as 999
                                // from the cache, carry rows. Status 2 is handled below, only on
                                // the first page. A zero or negative status changes nothing but
                                // the completion step.
                                if (jom.status != 2 && jom.status > 0) {
                                    final CategoryListAdapter cla;
                                    Adapter listAdapter = pullToRefreshListView.getRefreshableView().getAdapter();
                                    if (listAdapter instanceof HeaderViewListAdapter) {
                                        HeaderViewListAdapter hvla = (HeaderViewListAdapter)listAdapter;
                                        cla = (CategoryListAdapter)hvla.getWrappedAdapter(); 
                                    }
                                    else {
                                        cla = (CategoryListAdapter)pullToRefreshListView.getRefreshableView().getAdapter();
                                    }

                                    // A null list means the reply had no value array; an empty
                                    // list means the server had no further items.
                                    List<BaikeGuanchaInfo> result = (List<BaikeGuanchaInfo>)jom.value;
                                    if (result != null) {
                                        if (!result.isEmpty()) {
                                            if (cla != null) {
                                                // The first page replaces the rows, and later pages
                                                // are appended to them.
                                                if (activity.mPageListViewIndexGlobal[currPageIndex] == 1) {
                                                    //初次加载的逻辑
                                                    cla.clear();
                                                }
                                                cla.addSonList(result);
                                                cla.notifyDataSetChanged();
                                                // After a first page, the list scrolls back to the
                                                // top and its footer is restored if it had been
                                                // removed.
                                                if (activity.mPageListViewIndexGlobal[currPageIndex] == 1) {
                                                    pullToRefreshListView.getRefreshableView().setSelection(0);
                                                    if (pullToRefreshListView.getRefreshableView().getFooterViewsCount() == 0) {
                                                        pullToRefreshListView.resetFooter();
                                                    }
                                                }
                                                if (activity.mPageListViewIndexGlobal[currPageIndex] == 1) {
                                                    //设置最后更新时间
                                                    BaikeGuanchaInfo bgi = result.get(0);
                                                    // jom.json is non-empty only when the decoder found
                                                    // a value array, so the steps below work on the
                                                    // reply's raw text.
                                                    if (!TextUtils.isEmpty(jom.json)) {
                                                        //json字符串不为空才能做这些操作
                                                        if (jom.status == 1) {
                                                            //先缓存一下新数据，修改对应json串status属性值
                                                            try {
                                                                // Status 1 marks a fresh network reply, which is
                                                                // saved with status 999. When read back, the decoder
                                                                // still parses it because 999 is above 2, but this
                                                                // branch, which checks for 1, then skips both
                                                                // rewriting the cache and the new-data test. A
                                                                // cached first page therefore only refreshes the
                                                                // update time, in the else branch below.
                                                                JSONObject jo = new JSONObject(jom.json);
                                                                jo.put("status", 999);
                                                                jom.status = 999;

                                                                //写入缓存
                                                                FileTool.write2CacheFile(0, catEnglishName + "_" + "category_data_cache", jo.toString(), activity, 0);
                                                            }
                                                            catch (JSONException e) {
                                                                L.e(TAG, e);
                                                            }
                                                            //判断是否有新数据用于更新最后更新时间字段
                                                            if (bgi != null) {
                                                                // The newest item's create time is compared with the
                                                                // stored one, and it is saved only when they differ.
                                                                // Both branches set the native update time to now
                                                                // and refresh the displayed time.
                                                                if (activity.lstIndexAllList.get(currPageIndex).latest_create_time != bgi.guancha_create_time) {
                                                                    //服务器返回的数据是新的
                                                                    activity.lstIndexAllList.get(currPageIndex).latest_create_time = bgi.guancha_create_time;
                                                                    activity.lstIndexAllList.get(currPageIndex).latest_native_update_time = System.currentTimeMillis(); 
                                                                    activity.updateIndexTimeInfo();
                                                                    pullToRefreshListView.setUpdateTime(activity.lstIndexAllList.get(currPageIndex).latest_native_update_time, false);
                                                                }
                                                                else {
                                                                    //服务器返回的数据不是新的
                                                                    activity.lstIndexAllList.get(currPageIndex).latest_native_update_time = System.currentTimeMillis();
                                                                    activity.updateIndexTimeInfo();
                                                                    pullToRefreshListView.setUpdateTime(activity.lstIndexAllList.get(currPageIndex).latest_native_update_time, false);
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            activity.lstIndexAllList.get(currPageIndex).latest_native_update_time = System.currentTimeMillis();
                                                            activity.updateIndexTimeInfo();
                                                            pullToRefreshListView.setUpdateTime(activity.lstIndexAllList.get(currPageIndex).latest_native_update_time, false);
                                                        }
                                                    }
                                                }

                                                //修改当前显示的页数
                                                activity.mPageListViewIndexGlobal[currPageIndex]++;
                                                // With the counter already advanced, this category
                                                // counts as past its first page, so the next run
                                                // appends rows and does not read the cache; the
                                                // refresh flag is cleared at the same point.
                                                activity.mIsRefresh[currPageIndex] = false;
                                                result.clear();
                                                //友盟分析
                                                HashMap<String, String> category = new HashMap<String, String>();
                                                category.put("name", activity.lstIndexAllList.get(currPageIndex).item_name);
                                                // The counter array holds boxed Integers, so
                                                // toString is called on the element. The event
                                                // records the category name and the counter's value
                                                // after it was advanced.
                                                category.put("page", activity.mPageListViewIndexGlobal[currPageIndex].toString());

                                                MobclickAgent.onEvent(activity, "guancha_category_list_more", category);
                                            }
                                        }
                                        else if (result.isEmpty()){
                                            //没有后续数据了
                                            if (cla != null) {
                                                // An empty page while rows are already shown means
                                                // the end of the list, so load-more is turned off.
                                                // With no rows at all, the page switches to layout
                                                // state 3.
                                                if (!cla.isEmpty()) {
                                                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                                    pullToRefreshListView.setIsMore(false);
                                                }
                                                else {
                                                    //本栏目都没有任何数据
                                                    Toast.makeText(activity, "分类列表数据为空", Toast.LENGTH_SHORT).show();
                                                    activity.switchLayout(3, currPageIndex);
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        //服务器返回数据错误
                                        Toast.makeText(activity, "数据加载出错", Toast.LENGTH_SHORT).show();
                                        // A good status with a null list, meaning no value array,
                                        // shows an error toast and switches to layout state 3.
                                        activity.switchLayout(3, currPageIndex);
                                    }

                                }
                                else if (jom.status == 2 
                                        && activity.mPageListViewIndexGlobal[currPageIndex] == 1) {
                                    //响应成功，但是没有数据
                                    //设置最后更新时间
                                    activity.lstIndexAllList.get(currPageIndex).latest_native_update_time = System.currentTimeMillis();
                                    // On a first page, status 2 still moves the counter from 1 to
                                    // at least 2: past the pages still shown, since the rows stay.
                                    // A following call then does not read the cache.
                                    activity.updateIndexTimeInfo();
                                    // Here the counter is set from the rows held instead of being
                                    // advanced: (count - 1) / pageSize + 2. Example: 25 rows with
                                    // a page size of 20 give 24 / 20 + 2 = 3. No rows give -1 / 20
                                    // + 2 = 2, since Java integer division truncates toward zero.
                                    pullToRefreshListView.setUpdateTime(activity.lstIndexAllList.get(currPageIndex).latest_native_update_time, false);
                                    //修改当前显示的页数
                                    activity.mPageListViewIndexGlobal[currPageIndex] = (cla.getCount() - 1) / Integer.parseInt(params[1]) + 2;
                                }
                            }
                            else {
                                //服务器返回数据错误
                                Toast.makeText(activity, "数据加载出错", Toast.LENGTH_SHORT).show();
                            }

                            // Ends the gesture that started this request: for a first page it ends
                            // the pull-to-refresh and also resets the footer, otherwise it ends
                            // the load-more. Every success path reaches this point except the two
                            // early returns for a missing view.
                            if (oriCurPageContentIdx == 1) {
                                pullToRefreshListView.onRefreshComplete();
                                pullToRefreshListView.resetFooter();
                            }
                            else {
                                pullToRefreshListView.onLoadMoreComplete();
                            }
                        }

                        @Override
                        public void onAsyncTaskFailure(Exception e) {
                            L.e(TAG, e);
                            
                            if (page != null) {
                                final HDPullToRefreshAndAutoLoadMoreView pullToRefreshListView = (HDPullToRefreshAndAutoLoadMoreView)page.findViewById(R.id.listview_toutiao_info_list);
                                if (pullToRefreshListView != null) {
                                    if (activity.mPageListViewIndexGlobal[currPageIndex] == 1) {
                                        pullToRefreshListView.onRefreshComplete();
                                    }
                                    else if (activity.mPageListViewIndexGlobal[currPageIndex] > 1) {
                                        pullToRefreshListView.onLoadError();
                                    }
                                    
                                    //提示错误
                                    boolean flagShowErr = Utils.showCommonError(activity, e);

                                    final CategoryListAdapter cla;
                                    Adapter listAdapter = pullToRefreshListView.getRefreshableView().getAdapter();
                                    if (listAdapter instanceof HeaderViewListAdapter) {
                                        HeaderViewListAdapter hvla = (HeaderViewListAdapter)listAdapter;
                                        cla = (CategoryListAdapter)hvla.getWrappedAdapter(); 
                                    }
                                    else {
                                        cla = (CategoryListAdapter)pullToRefreshListView.getRefreshableView().getAdapter();
                                    }
                                    if (cla != null) {
                                        // With no rows, the page switches to layout state 3. When
                                        // rows are kept, the message instead points the user to
                                        // pull-to-refresh or loading more at the bottom.
                                        if (cla.isEmpty()) {
                                            activity.switchLayout(3, currPageIndex);
                                            if (!flagShowErr) {
                                                Toast.makeText(activity, "加载数据出错", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else {
                                            if (!flagShowErr) {
                                                Toast.makeText(activity, "加载数据出错，请您下拉刷新或滚动到底部加载更多", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, 0, isReadCache, fileName, params);
                }
            }
        }
    }

}
