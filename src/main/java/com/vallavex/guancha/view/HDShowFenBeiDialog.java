/*
 * Shows the given text in a small dialog that closes itself about two seconds after opening.
 * `showDialog` starts a worker thread that posts message 0 to show the dialog, sleeps 2000 ms,
 * then posts message 1 to dismiss it. The handler runs these on the looper of the thread that
 * created the dialog, and `onCreate` fills in the text when the dialog is first shown.
 */
package com.vallavex.guancha.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.welnetro.guancha.R;

public class HDShowFenBeiDialog extends AlertDialog {

	private TextView tv;
	private String showText;


	public HDShowFenBeiDialog(Context context, String showText) {
		super(context);

		this.showText = showText;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_fenbei_layout);
		
		tv = (TextView) findViewById(R.id.tv_show_fenbei_layout);

		tv.setText(showText);

	}

	/**
	 * The caller is not blocked; if the sleep is interrupted, the dismiss message is sent at once.
	 */
	public void showDialog() {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(0);

				//延迟2秒
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(1);
			};
		}.start();
	}

	/** 处理该对话框的消息 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				show();
				break;
			case 1:
				dismiss();
				break;
			default:
				break;
			}
		}
	};
}
