/*
 * Base for page models that load one JSONObjectModel either from a local file cache or from the
 * network. request cancels any earlier task and starts a WeakAsyncTask that reads the cached text
 * or fetches it by GET, both using the same encoded URL built from setURL and setPamarList, then
 * passes the text to onDecodeJsonString. Both paths pad quick loads with sleeps to look like
 * network loading. isReadDataCache records which path the latest run took.
 */
package com.vallavex.guancha.basic;

import android.content.Context;
import android.text.TextUtils;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.WeakAsyncTask;
import com.vallavex.guancha.errors.ErrorMG;
import com.vallavex.guancha.model.JSONObjectModel;
import com.vallavex.guancha.tools.HttpTool;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.utils.FileTool;

import java.io.Serializable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * 从缓存中获取该页面数据，或者从网络获取动态数据
 */
public abstract class BasicObjectFromCacheOrNetwork<T extends BasicObjectFromCacheOrNetwork>
		implements Serializable {

	/**
	 * Set from the background thread when a task starts running; false before any run.
	 */
	private boolean isReadDataCache;
	
	/**
	 * 数据加载完成回调接口
	 */
	public interface isLoadDataListener {
		void loadComplete();
	}
	
	public isLoadDataListener loadListener;
	
	
	public void setLoadDataComplete(isLoadDataListener loadListener) {
		this.loadListener = loadListener;
	}

	private JSONObjectModel decode(Context context, String jsonString)
			throws Exception {
		return onDecodeJsonString(context, jsonString);
	}

	/**
	 * 从网络获取数据
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws Exception
	 */
	private String getNetworkResult(Context context, String... params)
			throws Exception {

		// Checks and error codes match getCacheResult, plus HD_10006 when there is no network.
		String url = setURL();
		List<NameValuePair> nvps = setPamarList(params);

		if (TextUtils.isEmpty(url)) {
			throw ErrorMG.throwError(context, "HD_10002");
		}

		// 编码路径
		url = Utils.encodeUrl(url, nvps);

		if (TextUtils.isEmpty(url)) {
			throw ErrorMG.throwError(context, "HD_10002");
		}

		boolean bh = CommonTool.checkNetWorkStatus(context);
		if (bh == false) {
			throw ErrorMG.throwError(context, "HD_10006");
		}

		httpget = new HttpGet(url);

		return HttpTool.get(context, httpget);
	}

	/**
	 * 只从本地缓存读取数据
	 * 
	 * @param context
	 * @param dataCacheLoc
	 *            缓存位置
	 * @param moulde
	 *            缓存文件名
	 * @param params
	 * @return
	 * @throws Exception
	 */
	private String getCacheResult(Context context, int dataCacheLoc,
			String moulde, String... params) throws Exception {

		// The URL is encoded exactly as in getNetworkResult and passed to FileTool with
		// dataCacheLoc and moulde; no network check is made on this path.
		String url = setURL();
		List<NameValuePair> nvps = setPamarList(params);

		if (TextUtils.isEmpty(url)) {
			throw ErrorMG.throwError(context, "HD_10002");
		}

		// 编码路径
		url = Utils.encodeUrl(url, nvps);

		if (TextUtils.isEmpty(url)) {
			throw ErrorMG.throwError(context, "HD_10002");
		}

		// A cache miss returns null; the task passes it straight to new JSONObject, which throws,
		// so a miss ends the task with an exception.
		String httpresult = null;
		Object data_object = FileTool.getFileCacheOnlyFromLocal(url,
				dataCacheLoc, context, 0, moulde);
		if (data_object != null) {
			httpresult = (String) data_object;
		}

		return httpresult;
	}

	public void request(Context context, AsyncTaskProgressListener atpl,
			AsyncTaskResultListener<JSONObjectModel> atrl, int dataCacheLoc,
			boolean isReadCahce, String moulde, String... params)
			throws Exception {
		// Cancels any earlier task whatever its status, unlike BasicObject, which only interrupts
		// a RUNNING one.
		interruptRequest();

		wat = new WeakAsyncTask<String, String, JSONObjectModel, Context>(
				context, atpl, atrl) {
			@Override
			public JSONObjectModel executeInBackground(Context context,
					String... params) throws Exception {
				JSONObjectModel data = null;
				// Recorded when the task runs, not when request is called.
				isReadDataCache = isReadCahce;
				// 加载过快时延时，模拟网络加载效果
				if (isReadDataCache) {
					long startLoadtime = System.currentTimeMillis();
					String jsonStr = getCacheResult(context, dataCacheLoc,
							moulde, params);
					long endLoadtime = System.currentTimeMillis();
					JSONObject jo = new JSONObject(jsonStr);
					int int_status = jo.getInt("status");
					// The text must have an int "status"; when it is positive and the read took
					// between 1 and 499 ms, 500 ms are added, so a 120 ms read with status 1
					// returns after about 620 ms. A read timed at 0 ms or a status of 0 or below
					// gets no pad.
					if (int_status > 0
							&& endLoadtime - startLoadtime > 0
							&& endLoadtime - startLoadtime < 500) {
						Thread.sleep(500);
					}
					data = decode(context, jsonStr);
				} else {
					// The network path always waits 500 ms first, then may pad as the cache path
					// does: a 200 ms fetch with status 1 takes about 1200 ms in all.
					Thread.sleep(500);
					long startLoadtime = System.currentTimeMillis();
					String jsonString = getNetworkResult(context, params);
					long endLoadtime = System.currentTimeMillis();
					JSONObject jo = new JSONObject(jsonString);
					int int_status = jo.getInt("status");
					if (int_status > 0
							&& endLoadtime - startLoadtime > 0
							&& endLoadtime - startLoadtime < 500) {
						Thread.sleep(500);
					}
					data = decode(context, jsonString);
				}
				return data;
			}
		};

		wat.execute(params);
	}

	/**
	 * Aborts any stored GET, cancels the task whatever its status and drops it; with wat already
	 * null it does nothing.
	 */
	public void interruptRequest() {
		if (wat != null) {
			if (httpget != null) {
				httpget.abort();
				httpget = null;
			}
			wat.cancel(true);
			wat = null;
		}
	}

	public boolean getIsReadDataCache() {
		return isReadDataCache;
	}

	protected abstract String setURL() throws Exception;

	protected abstract List<NameValuePair> setPamarList(String... params)
			throws Exception;

	/**
	 * Receives cached and network text alike.
	 */
	protected abstract JSONObjectModel onDecodeJsonString(Context context,
			String jsonString) throws Exception;

	// 任务
	protected WeakAsyncTask<String, String, JSONObjectModel, Context> wat = null;
	// Get请求
	protected HttpGet httpget = null;
}
