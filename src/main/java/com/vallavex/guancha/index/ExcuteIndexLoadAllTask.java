/*
 * Builds the home screen's paged lists from index data requested through the activity's
 * IndexAllListObject, then fills each page from local caches. run registers the listeners and
 * starts the request, and a successful result goes to updateIndex. For status 1 data, updateIndex
 * rewrites the index cache with status 999 and updates the time and category settings. It then
 * rebuilds one pull-to-refresh list per index item, the ViewPager and a matching RadioGroup of
 * tabs. Pages, tabs, refresh flags and page counters all live on the shared IndexViewPagerActivity
 * and are indexed by the same position.
 */
package com.vallavex.guancha.index;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.basic.BasicObjectFromCacheOrNetwork;
import com.vallavex.guancha.model.BaikeGuanchaInfo;
import com.vallavex.guancha.model.IndexItemInfo;
import com.vallavex.guancha.model.IndexItemTimeInfo;
import com.vallavex.guancha.model.JSONObjectModel;
import com.vallavex.guancha.model.ListItemModel;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.utils.FileTool;
import com.vallavex.guancha.view.HDPullToRefreshAndAutoLoadMoreView;
import com.vallavex.guancha.view.PullToRefreshBase;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; all mutable state is kept on the activity passed in.
 */
public class ExcuteIndexLoadAllTask {
	
	final static String TAG = "ExcuteIndexLoadAllTask";
	/**
	 * <p>首页加载任务</p>
	 *  
	 * @param activity
	 * @param params
	 * @param isReadCache
	 * @param updateCatVer
	 */
	public static void run(final IndexViewPagerActivity activity, final String[] params, final boolean isReadCache, final int updateCatVer) throws Exception {//isReadCache用于标记从缓存中取数据
		// The loader is created once and then reused, and updateIndex relies on activity.ialo
		// being non-null.
		if(activity.ialo == null)
			activity.ialo = new IndexAllListObject();
		
		
		if(isReadCache) {
			// The listener is only registered for cache reads; updateIndex calls
			// activity.ialo.loadListener at its very end under the same isReadCache condition, so
			// this block runs after the pages have been built.
			activity.ialo.setLoadDataComplete(new BasicObjectFromCacheOrNetwork.isLoadDataListener() {

				@Override
				public void loadComplete() {
					// The Handler binds to the looper of the thread that calls loadComplete; the
					// Thread below is only posted as a Runnable and never started, so its body
					// runs on that looper after 500 ms.
					Handler handler = new Handler();
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							// Page 0 is the first view added to mListViews by updateIndex; it is
							// marked refreshing and then handed to reloadUI(0).
							View v = activity.mListViews.get(0);
							if(v != null) {
								HDPullToRefreshAndAutoLoadMoreView pullToRefreshListView = (HDPullToRefreshAndAutoLoadMoreView)v.findViewById(R.id.listview_toutiao_info_list);
								if(pullToRefreshListView != null) {
									activity.mIsRefresh[0] = true;
									pullToRefreshListView.setRefreshing();
									
									activity.reloadUI(0);
								}
							}
							
							if(isReadCache) {
								boolean isUpdate = false;
								// cancelUpdateCat holds milliseconds, and the category check runs
								// when it is absent or more than one day old: stored 1,000,000 and
								// now 87,400,001 give a gap of 86,400,001, which is above
								// 86,400,000.
								String oldTime = CommonTool.getGlobal("CONFIG", "cancelUpdateCat", activity);
								if(TextUtils.isEmpty(oldTime)) {
									isUpdate = true;
								} else {
									long time = Long.valueOf(oldTime);
									long currentTime = System.currentTimeMillis();
									long period = 3600 * 24 * 1000;
									if(currentTime - time > period) {
										isUpdate = true;
									}
								}
								if(isUpdate)
								try {
									CommonTool.checkCategory(activity);
								} catch (Exception e) {
									L.e(TAG, e);
								}
							}
							
							
							// 版本检查时间按天保存
							String oldTime = CommonTool.getGlobal("version", "time", activity);
							// Unlike cancelUpdateCat, version/time is compared in whole UTC days
							// since the epoch: stored 19000 and a current day of 19001 trigger the
							// check, while the same day does not.
							if(TextUtils.isEmpty(oldTime)) {
								CommonTool.checkVersion(activity);
							} else {
								long time = Long.valueOf(oldTime);
								L.d("oldTime", time + "");
								long currentTime = System.currentTimeMillis() / 86400000L;
								L.d("currentTime", currentTime + "");
								if(currentTime > time) {
									CommonTool.checkVersion(activity);
								}
							}
						}	
					});
					handler.postDelayed(t, 500);
				}
			});
		}
		
		
		// The trailing arguments pass isReadCache and the file name index_data_cache, the same
		// file that updateIndex reads back and rewrites.
		activity.ialo.request(activity, new AsyncTaskProgressListener() {
			@Override
			public void show() {
				// Only show acts; the other progress callbacks are empty.
				if(activity.hdpdIndex != null && !activity.hdpdIndex.isShowing()) {
					activity.hdpdIndex.show();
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
				
			}
		}, new AsyncTaskResultListener<JSONObjectModel>() {
			@Override
			public void onAsyncTaskSuccess(final JSONObjectModel jom) {
				//加载完数据后，需要更新ListView
				
				updateIndex(activity, params, isReadCache, jom,updateCatVer);
			}
			@Override
			public void onAsyncTaskFailure(Exception e) {
				//首页加载失败时，需要在这里将flagLoadIndex设置为false
				if(activity.flagLoadIndex) {
					activity.flagLoadIndex = false;
				}
				if(activity.hdpdIndex != null && activity.hdpdIndex.isShowing()) {
					activity.hdpdIndex.dismiss();
				}
				L.e(TAG, e);
				// When showCommonError returns false, a generic toast is shown instead.
				boolean flag = Utils.showCommonError(activity.getApplicationContext(),e);
				if(!flag) {
					Toast.makeText(activity, "加载首页列表数据出错", Toast.LENGTH_SHORT).show();
				}
				// Every index-level failure in this class ends in switchLayout(2, -1), while
				// per-page cache errors use switchLayout(3, page).
				activity.switchLayout(2, -1);
			}
			
		}, 0, isReadCache, "index_data_cache", params);
	}
	
	
	/**
	 * Applies a loaded model to the activity. A null model or a status of 0 or less only clears
	 * flagLoadIndex. Status 2 re-decodes the data from the index cache file, and status 1 with raw
	 * json also rewrites the cache. A non-empty item list rebuilds the pages and tabs, while an
	 * empty one shows the error layout.
	 */
	static void updateIndex (final IndexViewPagerActivity activity, final String[] params, final boolean isReadCache, JSONObjectModel jom, final int updateCatVer) {
		if(activity.flagLoadIndex) {
			activity.flagLoadIndex = false;
		}

		if(jom !=null && jom.status > 0) {
			if(jom.status == 2) {
				// Status 2 replaces the model with one decoded from the cached file and marks it
				// 999, so the cache-writing block below, which needs status 1, is skipped.
				String jsonString = (String) FileTool.readFileFromAppRomCacheDir("index_data_cache", activity, 0);
		     	try {
			    	jom =  activity.ialo.onDecodeJsonString(activity, jsonString);
				    jom.status = 999;
		        } catch (Exception e) {
		        	if(activity.hdpdIndex != null && activity.hdpdIndex.isShowing()) {
						activity.hdpdIndex.dismiss();
					}
		         	activity.switchLayout(2, -1);
		    		Toast.makeText(activity, "加载首页数据失败", Toast.LENGTH_SHORT).show();
			        return;
		        }
			}
			
			// The value must be a List of IndexItemInfo; each entry becomes one page and one tab,
			// in order.
			final List<IndexItemInfo> result = (List<IndexItemInfo>) jom.value;
			if(result != null && !result.isEmpty()) {	
				//jom.json是加载的原始数据，在加载成功之后处理一下生成缓存
				if(!TextUtils.isEmpty(jom.json) && jom.status == 1) {
					// When getToutiaoLatestCreateTime returns 0, the category version bundled in
					// resources is stored as LocalCatVer.
					if(CommonTool.getToutiaoLatestCreateTime(activity) == 0) {
						CommonTool.setGlobal("CONFIG", "LocalCatVer", activity.getString(R.string.local_category_ver), activity);
					}
					try {
						JSONObject indexJson = new JSONObject(jom.json);
						String jsonAllData = "";
						indexJson.put("status", 999);//写入缓存之前将status状态设置为999
						jom.status = 999;
						FileTool.write2CacheFile(0, "index_data_cache", indexJson.toString(), activity, 0);
						
						// The file is read back so that the latest create time comes from exactly
						// what was stored; an empty read-back aborts with the error layout before
						// any view is built.
						jsonAllData = (String) FileTool.readFileFromAppRomCacheDir("index_data_cache", activity, 0);
						long curIndexLatestCreateTime = CommonTool.getLatestToutiaoCreateTimeFromIndexAllData(jsonAllData);
						
						if(TextUtils.isEmpty(jsonAllData)) {
				         	if(activity.hdpdIndex != null && activity.hdpdIndex.isShowing()) {
								activity.hdpdIndex.dismiss();
							}
				         	activity.switchLayout(2, -1);
				    		Toast.makeText(activity, "加载首页数据失败", Toast.LENGTH_SHORT).show();
					        return;
						}
						// The time settings, the per-page time info and the headline cache are
						// only refreshed when a positive create time is found, and updateCatVer is
						// stored only then, so a value of 0 or less leaves LocalCatVer unchanged.
						if(curIndexLatestCreateTime > 0) {
							CommonTool.setGlobal("CONFIG", "INDEX_LATEST_CREATE_TIME", String.valueOf(curIndexLatestCreateTime), activity);
							CommonTool.setIndexToutiaoTimeInfoList(activity,System.currentTimeMillis(), curIndexLatestCreateTime, result);
							CommonTool.genToutiaoCacheFromIndexAllData(activity);
							
							if(updateCatVer > 0) {
								CommonTool.setGlobal("CONFIG", "LocalCatVer", String.valueOf(updateCatVer), activity);
							}
						}
					} catch (Exception e1) {
						L.e(TAG, e1);
						if(activity.hdpdIndex != null && activity.hdpdIndex.isShowing()) {
							activity.hdpdIndex.dismiss();
						}
			         	activity.switchLayout(2, -1);
			    		Toast.makeText(activity, "加载首页数据失败", Toast.LENGTH_SHORT).show();
				        return;
					}
				}
				
	    		// Every per-page array is recreated with result.size() entries, so positions 0 to
	    		// count-1 line up across lstIndexAllList, mListViews and the radio button ids.
	    		activity.lstIndexAllList = result;
	    		activity.index_view_count = result.size();
	    		activity.mPageListViewIndexGlobal = new Integer[activity.index_view_count];
	    		activity.mIsRefresh = new Boolean[activity.index_view_count];
	    		activity.mIsManaulRefresh = new Boolean[activity.index_view_count];
	    		activity.mListViews = new ArrayList<View>();

	    		List<IndexItemTimeInfo> lstIndexTimeInfo = CommonTool.getIndexTimeInfoList(activity);
	    		// Saved per-page update times are only kept when their count matches the new page
	    		// count; otherwise the current time is used further down.
	    		if(lstIndexTimeInfo != null && lstIndexTimeInfo.size() != result.size()) {
	    			lstIndexTimeInfo = null;
	    		}
	    		activity.mInflater = activity.getLayoutInflater();
	    		for (int i = 0; i < activity.index_view_count; ++i) {
	    			activity.mPageListViewIndexGlobal[i] = 1;
	    			activity.mIsRefresh[i] = false;
	    			final int idx = i;
	    			View view = null;
	    			// Page 0 is the headline list with its own layout and adapter; every other
	    			// page is a category list with a coloured footer and with item clicks handled
	    			// by its adapter.
	    			if(i == 0) {
	    				view = activity.mInflater.inflate(R.layout.index_toutiao_item, null);
	    			} else {
	    				view = activity.mInflater.inflate(R.layout.index_category_item, null);
	    			}
    				final HDPullToRefreshAndAutoLoadMoreView pullToRefreshListView = (HDPullToRefreshAndAutoLoadMoreView) view.findViewById(R.id.listview_toutiao_info_list);
    				if(i > 0) {
    					pullToRefreshListView.setFootBackground(R.color.category_footer_color);
    				}
    				// idx is captured per page, so each listener reads its own entry; only a pull
    				// from the top reloads, showing the page's last update time, or -2L when none
    				// is known.
    				pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
    					@Override
    					public void onRefresh() {
    						if(pullToRefreshListView.hasPullFromTop()) {
    							if(activity.lstIndexAllList != null && !activity.lstIndexAllList.isEmpty()) {
    								long updateTime = activity.lstIndexAllList.get(idx).latest_native_update_time;
    								
    	    						if(updateTime > 0) {
    	    							pullToRefreshListView.setUpdateTime(updateTime, true);
    	    						} else {
    	    							//显示最近无更新
    	    							pullToRefreshListView.setUpdateTime(-2L);
    	    						}
    							}
    							activity.mIsRefresh[idx] = true;
    							activity.reloadUI(idx);
    		    			}
    		    		}
    		    	});
    				
    				// Reaching the last item asks the activity to handle paging for this page.
    				pullToRefreshListView.setOnLastItemVisibleListener(new HDPullToRefreshAndAutoLoadMoreView.OnLastItemVisibleListener() {
    					@Override
    					public void onLastItemVisible() {
    						activity.onPageChanging(idx);
    					}
    				});
    				

    				ListView listView = pullToRefreshListView.getRefreshableView();
    				
	    		    if (i == 0) {
	    		    	ToutiaoInfoListAdapter tla = new ToutiaoInfoListAdapter(
	    						activity, listView);
	    				listView.setAdapter(tla);

	    			} else {
	    				CategoryListAdapter gla = new CategoryListAdapter(
	    						activity, listView);
	    				listView.setAdapter(gla);
	    				listView.setOnItemClickListener(gla);
	    			}
	    			activity.mListViews.add(view);
	    		}

	    		// Two pages on each side of the current one are kept alive, so nearby pages are
	    		// not rebuilt while swiping.
	    		activity.vp.setOffscreenPageLimit(2);

	    		activity.vp.setAdapter(activity.indexViewPaperAdapter);

	    		activity.vp.setCurrentItem(0);

	    		activity.vp.setOnPageChangeListener(new IndexViewPagerChangeListener(activity));
	    		
	    		// The tabs are rebuilt on every load so that their count and ids match the new
	    		// pages.
	    		if(activity.rgGuanchaType.getChildCount() > 0) {
	    			activity.rgGuanchaType.removeAllViews();
	    		}
    			for (int i = 0; i < activity.index_view_count; i++) {
    				RadioButton tempButton = new RadioButton(activity);
    				activity.setRadioButtonStyle(tempButton);
    				//每一个按钮对应一个页面，ID设为页面的索引
    				tempButton.setId(i);
    				tempButton.setText(result.get(i).item_name);
    				
    				activity.rgGuanchaType.addView(tempButton, RadioGroup.LayoutParams.WRAP_CONTENT,
    		                 RadioGroup.LayoutParams.WRAP_CONTENT);
    			}
    			
    			//默认选择第一项
    			RadioButton rbFirst = (RadioButton) activity.rgGuanchaType.getChildAt(0);
    			// The first tab is checked before this call's OnCheckedChangeListener is attached,
    			// so that listener does not animate or move the pager for the initial selection;
    			// the pager is already on item 0.
    			rbFirst.setChecked(true);
    			activity.rgGuanchaType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

    				@Override
    				public void onCheckedChanged(RadioGroup group, int checkedId) {
    					AnimationSet animationSet = new AnimationSet(true); 
    					// The indicator slides to checkedId times the button width, starting from
    					// the previous left: with a width of 80 and tab 3, toX is 240.
    					float toX = activity.getResources().getDimension(R.dimen.index_radiobutton_width)*checkedId;
    					L.d(TAG, "mCurrentCheckedRadioLeft=" + activity.mCurrentCheckedRadioLeft);
    					L.d(TAG, "toX=" + toX);
    					TranslateAnimation translateAnim = new TranslateAnimation(activity.mCurrentCheckedRadioLeft,
    							toX,
							 	0, 0);
							animationSet.addAnimation(translateAnim);
							animationSet.setFillBefore(true);
							// setFillAfter keeps the indicator at toX once the 100 ms animation
							// ends, because a TranslateAnimation does not move the view itself.
							animationSet.setFillAfter(true);
							animationSet.setDuration(100);
							
							if(activity.ivGuanchaIndicator.getVisibility() == View.GONE) {
								activity.ivGuanchaIndicator.setVisibility(View.VISIBLE);
							}
							activity.ivGuanchaIndicator.startAnimation(animationSet);
							
							activity.vp.setCurrentItem(checkedId);
							// The new left is recorded after the switch so the next animation
							// starts from it; scrolling to that left minus one button width keeps
							// one tab visible before the selection, so 240 - 80 scrolls to 160.
							activity.mCurrentCheckedRadioLeft = activity.getCurrentCheckedRadioLeft();
							activity.horizontalScrollView.smoothScrollTo((int) activity.mCurrentCheckedRadioLeft
									- (int) activity.getResources().getDimension(R.dimen.index_radiobutton_width), 0);
						
				}
	        });
	    		// With all views created, this second pass fills each page from its local cache
	    		// and settles its refresh state.
	    		for(int i = 0; i < activity.index_view_count; i++) {
	    			View v = activity.mListViews.get(i);
	    			if(v != null) {
		    			HDPullToRefreshAndAutoLoadMoreView pullToRefreshListView = (HDPullToRefreshAndAutoLoadMoreView)v.findViewById(R.id.listview_toutiao_info_list);
		    			if(pullToRefreshListView != null) {
		    				ListView listView = pullToRefreshListView.getRefreshableView();
		    				
		    				// Each page is shown as refreshing here and is finished with
		    				// onRefreshComplete below, whether or not cached items were found.
		    				pullToRefreshListView.setRefreshing();

		    				IndexItemInfo itemInfo = result.get(i);
		    				int idx = i;

		    				if (i == 0) {
		    					ToutiaoInfoListAdapter tla;
		    					Adapter adapter = listView.getAdapter();
		    					// When header or footer views exist, the list wraps its adapter in
		    					// a HeaderViewListAdapter, so the real adapter is unwrapped before
		    					// the cast.
		    					if(adapter instanceof HeaderViewListAdapter) {
		    						tla = (ToutiaoInfoListAdapter) ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		    					} else {
		    						tla = (ToutiaoInfoListAdapter) listView.getAdapter();
		    					}
		    					if(tla != null) {
		    						try {
			    						List<List<ListItemModel>> lstToutiaoItem = CommonTool.getToutiaoListFromToutiaoListCache(activity);
			    						if(lstToutiaoItem == null || lstToutiaoItem.isEmpty()) {
			    							activity.mPageListViewIndexGlobal[i] = 1;
			    						} else {
			    							// Only JSONException is caught, so the first inner
			    							// cached list must hold at least one item when the
			    							// outer list is non-empty.
			    							lstToutiaoItem.get(0).get(0).item_type = 1;
			    							tla.clear();
			    							
			    		    				tla.addSonList(lstToutiaoItem);
			    		    				tla.notifyDataSetChanged();//加载头条也用的tla
			    		    				
			    		    				List<ListItemModel> lstLIM = tla.getItem(0);
			    		    				if(lstLIM != null && !lstLIM.isEmpty()) {
			    		    					ListItemModel lim = lstLIM.get(0);
			    		    					if(lim != null) {
			    		    						// The page's latest_create_time comes from the first
			    		    						// cached item, whose item_obj must be a
			    		    						// BaikeGuanchaInfo.
			    		    						activity.lstIndexAllList.get(i).latest_create_time = ((BaikeGuanchaInfo)lim.item_obj).guancha_create_time;
			    		    					}
			    		    				}			   
			    							// mPageListViewIndexGlobal stays 1 when nothing was
			    							// cached and becomes 2 once a cached list is shown.
			    							activity.mPageListViewIndexGlobal[i] = 2;
			    						}
		    						} catch (JSONException e) {
		    							activity.switchLayout(3, idx);
		    						}
		    						// mIsRefresh ends up true exactly when the adapter stayed
		    						// empty.
		    						if(tla.isEmpty()) {
		    							activity.mIsRefresh[i] = true;
		    						} else {
		    							activity.mIsRefresh[i] = false;
		    						}
		    					}
		    					activity.mIsManaulRefresh[i] = false;
		    				} else {
		    					CategoryListAdapter cla;
		    					Adapter adapter = listView.getAdapter();
		    					if(adapter instanceof HeaderViewListAdapter) {
		    						cla = (CategoryListAdapter) ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		    					} else {
		    						cla = (CategoryListAdapter) listView.getAdapter();
		    					}
		    					if (cla!= null) {
		    						try {
			    						List<BaikeGuanchaInfo> lstCategoryItem = CommonTool.getCategoryListFromCategoryListCache(v.getContext(), itemInfo.item_english_name);
			    				    	if(lstCategoryItem == null || lstCategoryItem.isEmpty()) {
			    							activity.mPageListViewIndexGlobal[i] = 1;
			    						} else {
			    							cla.clear();
			    				    		cla.addSonList(lstCategoryItem);
			    				    		cla.notifyDataSetChanged();
			    				    		activity.mPageListViewIndexGlobal[i] = 2;
			    				    		
			    				    		//最新创建时间
			    				    		activity.lstIndexAllList.get(i).latest_create_time = cla.getItem(0).guancha_create_time;
			    						}
		    						} catch (JSONException e) {
		    							activity.switchLayout(3, idx);
		    						}
		    					}		    					
		    					if(cla.isEmpty()) {
		    						activity.mIsRefresh[i] = true;
		    					} else {
		    						activity.mIsRefresh[i] = false;
		    					}
		    					activity.mIsManaulRefresh[i] = false;
		    				}
		    				
		    				// The adapter read here is the one set on the ListView, possibly the
		    				// header wrapper whose count includes its header and footer views; a
		    				// count above 1 shows an update time, otherwise -2L.
		    				if(pullToRefreshListView.getRefreshableView() != null && pullToRefreshListView.getRefreshableView().getAdapter() != null && pullToRefreshListView.getRefreshableView().getAdapter().getCount() > 1) {
		    					if(lstIndexTimeInfo != null) {
		    						// Saved times are looked up by page position, which lines up
		    						// because a list of a different size was set to null above.
		    						activity.lstIndexAllList.get(i).latest_native_update_time = lstIndexTimeInfo.get(i).latest_native_update_time;
		    					} else {
		    						activity.lstIndexAllList.get(i).latest_native_update_time = System.currentTimeMillis();
		    					}
		    					pullToRefreshListView.setUpdateTime(activity.lstIndexAllList.get(i).latest_native_update_time, true);
		    				} else {
		    					//显示最近无更新
		    					pullToRefreshListView.setUpdateTime(-2L);	
		    				}
		    				pullToRefreshListView.onRefreshComplete();
		    				// 与加载任务完成第一页时一样，允许加载更多
		    				pullToRefreshListView.resetFooter();
		    			}
	    			}
	    		}
	    		// updateIndexTimeInfo runs only once every page has its update time.
	    		activity.updateIndexTimeInfo();
	    		// Fires the listener registered in run only for cache reads, which starts the
	    		// delayed first-page refresh and the update checks.
	    		if(isReadCache && activity.ialo.loadListener != null) {
	    			activity.ialo.loadListener.loadComplete();
	    		}
	    		return;
			} else {
				// A result with no items shows the index error layout and closes the progress
				// dialog.
				activity.switchLayout(2, -1);
				if(activity.hdpdIndex != null && activity.hdpdIndex.isShowing()) {
					activity.hdpdIndex.dismiss();
				}
			}
		}
	}
	
}
