/*
 * Asks the user to confirm a version update, passing the message and the OK and cancel listeners
 * unchanged to OperationTipDialog.
 */
package com.vallavex.guancha.view;

import android.content.Context;
import android.view.View;

/**
 * 版本更新提示框：即 OperationTipDialog 的更新提示
 */
public class UpgradeDialog extends OperationTipDialog {

	public UpgradeDialog(Context context, String message, View.OnClickListener okListener,
			View.OnClickListener cancleListener) {
		super(context, message, okListener, cancleListener);
	}
}
