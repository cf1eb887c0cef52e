/*
 * Receives an async task's outcome: its result, or the exception it failed with.
 */
package com.vallavex.guancha.asynctask;

/**
 * 异步任务处理侦听结果
 */
public interface AsyncTaskResultListener<Result> {

	/**
	 * 异步任务正常返回执行的结果
	 * @param result
	 */
	void onAsyncTaskSuccess(Result result);
	void onAsyncTaskFailure(Exception exception);

}
