/*
 * Contract for a progress dialog that a task can show, retitle and hide.
 */
package com.vallavex.guancha.asynctask;

/**
 * 进度提示框接口
 */
public interface AsyncTaskProgressListener {
	
	void show();
	void dismiss();
	void setTitle(CharSequence title);
	void setMessage(CharSequence message);

}
