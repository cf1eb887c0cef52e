package com.vallavex.guancha.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetro.guancha.R;

/**
 * 版本更新提示框：只能用两个按钮关闭，按钮先关闭对话框再调用各自的监听
 */
public class UpgradeDialog extends AlertDialog {

	private String message;
	private View.OnClickListener okListener;
	private View.OnClickListener cancleListener;

	public UpgradeDialog(Context context, String message, View.OnClickListener okListener,
			View.OnClickListener cancleListener) {
		super(context);
		this.message = message;
		this.okListener = okListener;
		this.cancleListener = cancleListener;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_dialog);
		((TextView) findViewById(R.id.tv_upgrade_title)).setText("更新提示");
		((TextView) findViewById(R.id.tv_upgrade_content)).setText(message);
		Button ok = (Button) findViewById(R.id.b_upgrade_ok);
		Button cancel = (Button) findViewById(R.id.b_upgrade_cancle);
		ok.setText("现在更新");
		cancel.setText("以后再说");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (okListener != null)
					okListener.onClick(v);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (cancleListener != null)
					cancleListener.onClick(v);
			}
		});
	}
}
