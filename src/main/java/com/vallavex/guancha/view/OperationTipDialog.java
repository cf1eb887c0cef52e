/*
 * Shows a modal update prompt with fixed title and button texts and a caller-supplied message.
 * Back presses and outside touches are turned off, so only the two buttons close it. Each button
 * first dismisses the dialog, then calls the matching caller listener if one was given.
 */
package com.vallavex.guancha.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetro.guancha.R;

public class OperationTipDialog extends AlertDialog{
	
		private TextView showContent;
		private Button ok;
		private Button cancel;
		private String message;
		private View.OnClickListener okListener;
		private View.OnClickListener cancleListener;

		public OperationTipDialog(Context context,String message, View.OnClickListener okListener ,View.OnClickListener cancleListener) {
			super(context);
			this.message = message;
			this.okListener = okListener;
			this.cancleListener = cancleListener;
			// With both flags off, the back key and touches outside the dialog have no effect; the
			// only way out is a button.
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		}
		
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.oprate_dialog);
			showContent=(TextView)findViewById(R.id.opt_msg);
			ok=(Button)findViewById(R.id.b_opt_ok);
			cancel=(Button)findViewById(R.id.b_opt_no);
			
			ok.setText("现在更新");
			ok.setBackgroundResource(R.drawable.exit);
			cancel.setText("以后再说");
			cancel.setBackgroundResource(R.drawable.exit);
			
			((TextView)findViewById(R.id.opt_title)).setText("更新提示：");
			showContent.setText(message);
			ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed before the listener runs, and a null listener just
					// leaves the tap as a plain close.
					dismiss();
					if(okListener != null)
						okListener.onClick(v);
				}
			});
			
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if(cancleListener != null)
						cancleListener.onClick(v);
				}
			});
			
		}

}
