/*
 * Base task that reaches its target only through a WeakReference, so a long-running task does not
 * keep the target alive. The final lifecycle hooks look the target up first and skip the work when
 * it has been collected: onPreExecute and onPostExecute do nothing, and doInBackground returns
 * null. Subclasses implement executeInBackground with the live target, and the overridable
 * target-taking hooks default to the superclass behaviour.
 */
package com.vallavex.guancha.asynctask;

import android.content.Context;
import android.util.Pair;

import com.vallavex.guancha.tools.Utils;

import java.lang.ref.WeakReference;

/**
 * 弱引用异步任务处理类
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {

    /**
     * Each read may return null once the target has no other strong reference, so every use checks
     * or tolerates null.
     */
    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget weakTarget, AsyncTaskProgressListener atpl,
                         AsyncTaskResultListener<Result> atrl) {
        super(atpl, atrl);

        mTarget = new WeakReference<WeakTarget>(weakTarget);
    }

    @Override
    protected final void onPreExecute() {
        WeakTarget weakTarget = mTarget.get();

        if (weakTarget != null) {
            onPreExecute(weakTarget);
        }
    }

    @Override
    protected final Pair<Exception, Result> doInBackground(Params... params) {
        WeakTarget weakTarget = mTarget.get();

        // A collected target yields a null Pair; onPostExecute then skips as well, and onCancelled
        // accepts null.
        return weakTarget != null ? doInBackground(weakTarget, params) : null;
    }

    @Override
    protected final void onPostExecute(Pair<Exception, Result> result) {
        WeakTarget weakTarget = mTarget.get();

        if (weakTarget != null) {
            onPostExecute(weakTarget, result);
        }
    }

    /**
     * Looks the target up again at call time; if it is gone, the subclass is not called and null
     * is returned.
     */
    @Override
    public Result executeInBackground(Params... p) throws Exception {
        WeakTarget weakTarget = mTarget.get();

        return weakTarget != null ? executeInBackground(weakTarget, p) : null;
    }

    @Override
    protected void onCancelled(Pair<Exception, Result> result) {
        // 隐藏进度条
        if (progressListener != null) {
            progressListener.dismiss();
        }

        // 弹出错误信息. A task cancelled before its background work ran, or whose target was
        // collected, has no result.
        if (result != null && result.first != null) {
            // The cast needs WeakTarget to be a Context at runtime. The reference may already be
            // null here, and showCommonError then shows nothing.
            Utils.showCommonError((Context) mTarget.get(), result.first);
        }
    }

    protected void onPreExecute(WeakTarget weakTarget) {
        super.onPreExecute();
    }

    protected Pair<Exception, Result> doInBackground(WeakTarget weakTarget, Params... p) {
        return super.doInBackground(p);
    }

    protected void onPostExecute(WeakTarget weakTarget, Pair<Exception, Result> result) {
        super.onPostExecute(result);
    }


    /**
     * Subclass work, called only with a non-null target.
     */
    public abstract Result executeInBackground(WeakTarget weakTarget, Params... p) throws Exception;

}
