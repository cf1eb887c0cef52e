/*
 * Base for models that download and parse a list of their own type. request starts a WeakAsyncTask
 * whose background step asks the subclass for the URL and name/value pairs, encodes them into a
 * GET URL, checks the network, fetches the text and hands it to onDecodeJsonString; the list goes
 * to the result listener. The task and its HttpGet are kept in fields so a running request can be
 * aborted when a new one starts.
 */
package com.vallavex.guancha.basic;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.WeakAsyncTask;
import com.vallavex.guancha.errors.ErrorMG;
import com.vallavex.guancha.tools.HttpTool;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;

import java.io.Serializable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;

/**
 * 所有模型的请求与解析的基类
 */
public abstract class BasicObject<T extends BasicObject> implements
		Serializable {

	private List<T> decode(Context context, String jsonString) throws Exception {
		return onDecodeJsonString(context, jsonString);
	}

	/**
	 * Fails with HD_10002 when the URL is empty before or after encoding, and with HD_10006 when
	 * there is no network.
	 */
	private String getHttpResult(Context context, String... params)
			throws Exception {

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

		// Stored before the blocking call so interruptRequest can abort it.
		httpget = new HttpGet(url);
		return HttpTool.get(context, httpget);
	}

	public void request(Context context, AsyncTaskProgressListener atpl,
			AsyncTaskResultListener<List<T>> atrl, String... params) {

		// A running task has its GET aborted and is cancelled, so its listener hears nothing of
		// it; then a new task starts with these params, as in BasicObjectFromCacheOrNetwork.
		boolean isRunning = false;
		// Only RUNNING counts; a task still PENDING is not interrupted.
		if (wat != null) {
			isRunning = wat.getStatus() == AsyncTask.Status.RUNNING ? true
					: false;
		}

		// 如果正在后台请求数据，先把当前的后台任务中断。
		if (isRunning) {
			interruptRequest();
			wat.cancel(true);
		}
		// The anonymous task captures this model strongly; only the Context is held weakly.
		wat = new WeakAsyncTask<String, String, List<T>, Context>(context,
				atpl, atrl) {
			@Override
			public List<T> executeInBackground(Context context,
					String... params) throws Exception {
				return decode(context, getHttpResult(context, params));
			}
		};

		wat.execute(params);
	}

	protected void interruptRequest() {
		// Aborts only the GET and does not cancel the task; request does both. Before the GET has
		// been built there is nothing to abort.
		if (wat != null && wat.getStatus() == AsyncTask.Status.RUNNING
				&& httpget != null) {
			httpget.abort();
			httpget = null;
		}
	}

	protected abstract String setURL() throws Exception;

	protected abstract List<NameValuePair> setPamarList(String... params)
			throws Exception;

	protected abstract List<T> onDecodeJsonString(Context context,
			String jsonString) throws Exception;

	// 任务
	protected WeakAsyncTask<String, String, List<T>, Context> wat = null;
	// Get请求
	protected HttpGet httpget = null;
}
