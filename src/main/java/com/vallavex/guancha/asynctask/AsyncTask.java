/*
 * Wraps Android's AsyncTask so subclasses implement only executeInBackground. The progress
 * listener is shown before the background work and dismissed after it. Any exception thrown in the
 * background is carried back to the UI thread inside the result pair and sent to the failure
 * callback instead of escaping the worker thread.
 */
package com.vallavex.guancha.asynctask;

import android.util.Pair;

/**
 * 带进度框和结果回调的异步任务：后台抛出的异常放进结果 Pair 的 first，
 * 正常结果放进 second。
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Pair<Exception, Result>> {

	protected AsyncTaskProgressListener progressListener;
	protected AsyncTaskResultListener<Result> resultListener;

	public AsyncTask(AsyncTaskProgressListener atpl, AsyncTaskResultListener<Result> atrl) {
		progressListener = atpl;
		resultListener = atrl;
	}

	@Override
	protected void onPreExecute() {
		// 显示进度条
		if (progressListener != null) {
			progressListener.show();
		}
	}

	@Override
	protected Pair<Exception, Result> doInBackground(Params... params) {
		try {
			return new Pair<Exception, Result>(null, executeInBackground(params));
		} catch (Exception e) {
			return new Pair<Exception, Result>(e, null);
		}
	}

	@Override
	protected void onPostExecute(Pair<Exception, Result> result) {
		// 隐藏进度条
		if (progressListener != null) {
			progressListener.dismiss();
		}
		if (resultListener == null) {
			return;
		}
		// A null first means success, even when the returned result itself is null.
		if (result.first == null) {
			resultListener.onAsyncTaskSuccess(result.second);
		} else {
			resultListener.onAsyncTaskFailure(result.first);
		}
	}

	public abstract Result executeInBackground(Params... p) throws Exception;
}
