/*
 * Process-wide singleton holding a recording flag; startRecording and stopRecording toggle it, and
 * other threads read it through isRecordRunning.
 */
package com.vallavex.guancha.record;

import android.content.Context;

/**
 * 录音状态：录音按钮与录音线程共用的"正在录音"标志
 */
public class AmrEngine {

	private static final AmrEngine engine = new AmrEngine();

	private Context context;

	// 录音线程在后台轮询
	private volatile boolean recordRunning = false;

	private AmrEngine() {
	}

	public static AmrEngine getSingleEngine() {
		return engine;
	}

	public void setContext(Context context) {
		// Keeps only the application context, so the singleton never holds on to an activity.
		this.context = context.getApplicationContext();
	}

	public boolean isRecordRunning() {
		return recordRunning;
	}

	public void startRecording() {
		recordRunning = true;
	}

	public void stopRecording() {
		recordRunning = false;
	}
}
