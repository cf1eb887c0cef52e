/*
 * Confirmation dialog that back and outside touches cannot cancel. Its no button only dismisses
 * it; its ok button dismisses it and finishes the activity passed as context.
 */
package com.vallavex.guancha.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welnetro.guancha.R;

public class HDCloseDialog extends AlertDialog {

	private Context context;

	public HDCloseDialog(Context context)
	{
		super(context);
		this.context = context;		
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.close_dialog);
		findViewById(R.id.b_close_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HDCloseDialog.this.dismiss();
			}
		});
		
		findViewById(R.id.b_close_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context given to the constructor must be an Activity for this cast.
				HDCloseDialog.this.dismiss();
				((Activity) context).finish();
				
			}
		});
	}
}
