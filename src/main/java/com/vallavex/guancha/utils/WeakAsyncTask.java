package com.vallavex.guancha.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * A class helper to build AsyncTasks with type-safe and avoid leaks of
 * Activities.
 * <p>
 * Declare the AsyncTask as a concrete static subclass of this helper class and
 * parametrize it with the type of parameters, of the progress report parameters
 * and of your Activity.
 * <p>
 * Here is a completed snippet:
 * 
 * <pre>
 * private static class MyTask extends WeakAsyncTask&lt;MyParams, MyProgress, MyResult, MyActivty&gt; {
 * 	public MyTask(MyActivity activity) {
 * 		super(activity);
 * 	}
 * 
 * 	&#064;Override
 * 	protected MyResult doInBackground(MyActivity activity, MyParams... params) {
 * 	        // ...
 * 	}
 * 
 *        &#064;Override
 *        protected void onPostExecute(MyActivity activity, MyResult result) {
 *                // ...
 *        }
 * 
 *        // etc...
 * }
 * </pre>
 * 
 * @param <Params>
 *            the type of the parameters sent to the task upon execution.
 * @param <Progress>
 *            the type of the progress units published during the background
 *            computation.
 * @param <Result>
 *            the type of the result of the background computation.
 * @param <WeakTarget>
 *            the type of your Activity or Context. Must extends Context if you
 *            need to access to the ApplicationContext.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget>
		extends AsyncTask<Params, Progress, Result> {
	/**
	 * Only a weak reference is held, so a running task does not keep an Activity from being
	 * collected.
	 */
	protected WeakReference<WeakTarget> mTarget;

	public WeakAsyncTask(WeakTarget target) {
		mTarget = new WeakReference<WeakTarget>(target);
	}

	/**
	 * The framework callbacks are final. Subclasses override the variants that take the target,
	 * and each callback is skipped once the target has been collected.
	 */
	@Override
	protected final void onPreExecute() {
		final WeakTarget target = mTarget.get();
		if (target != null) {
			onPreExecute(target);
		}
	}

	protected void onPreExecute(WeakTarget target) {
	}

	@Override
	protected final Result doInBackground(Params... params) {
		WeakTarget target = mTarget.get();
		// If the target is gone, the subclass work is skipped and the result is null.
		return (target != null) ? doInBackground(target, params) : null;
	}

	/**
	 * target is strongly reachable only for the length of this call.
	 */
	protected abstract Result doInBackground(WeakTarget target, Params... params);

	@Override
	protected final void onPostExecute(Result result) {
		final WeakTarget target = mTarget.get();
		if (target != null) {
			onPostExecute(target, result);
		}
	}

	protected void onPostExecute(WeakTarget target, Result result) {
	}

	@Override
	protected final void onProgressUpdate(Progress... values) {
		final WeakTarget target = mTarget.get();
		if (target != null) {
			onProgressUpdate(target, values);
		}
	}

	protected void onProgressUpdate(WeakTarget target, Progress... values) {
	}
}
