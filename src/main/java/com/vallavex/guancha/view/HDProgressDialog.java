/*
 * Dialog showing a text, a spinner and an icon from the oath_dialog layout. Its public methods
 * post messages to a handler, so they may be called from background threads. Message 0 replaces
 * the text, 1 hides the spinner, and 2 shows the icon and hides the spinner.
 */
package com.vallavex.guancha.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.guancha.R;

public class HDProgressDialog extends AlertDialog
{	
	private String showText;
	private TextView tv;
	private ImageView tag;
	private ProgressBar pb;
	
	public HDProgressDialog(Context context, String showText)
	{
		super(context);
		this.showText=showText;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.oath_dialog);
		tv=(TextView) findViewById(R.id.tv_progressdialog_text);
		tv.setText(showText);
		tag=(ImageView) findViewById(R.id.iv_hd_icon);
		pb=(ProgressBar) findViewById(R.id.pb_oauth_dialog);
	}
	public void setIconShow(){
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * Created during construction, so messages run on the constructing thread's Looper. They must
	 * arrive after onCreate, or the views are still null.
	 */
	private  Handler handler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				String s=(String) msg.obj;
				tv.setText(s);
				break;
			case 1:
				pb.setVisibility(View.GONE);
				break;
			case 2:
				tag.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				break;
			}
		}
	};

	public void reSetInfor(String s) {
		// The new text travels as the message's obj and is cast back to String in case 0.
		Message m=handler.obtainMessage(0, s);
		handler.sendMessage(m);
	}

	public void goneProgressBar() {
		handler.sendEmptyMessage(1);
	}
}
