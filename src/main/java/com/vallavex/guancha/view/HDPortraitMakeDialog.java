/*
 * Dialog offering three choices: take a photo with the camera, pick one from the gallery, or
 * cancel. The first two start an activity for a result through the context, which must be an
 * Activity. They use the CAMERA or GALLERY request code, so the host's onActivityResult can tell
 * them apart. Every button dismisses the dialog.
 */
package com.vallavex.guancha.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.vallavex.guancha.tools.Utils;
import com.welnetro.guancha.R;

public class HDPortraitMakeDialog extends AlertDialog implements android.view.View.OnClickListener
{
	private Context context;
	private Button camera,gallery,cancle;
	/**
	 * Request codes the host activity matches in onActivityResult, 1001 for the camera and 1002
	 * for the gallery.
	 */
	public final static int CAMERA=1001;
	public final static int GALLERY=1002;
	
	public HDPortraitMakeDialog(Context context)
	{
		super(context);
		this.context=context;		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.portrait_layout);
		camera=(Button) findViewById(R.id.b_portrait_camera);
		gallery=(Button) findViewById(R.id.b_portrait_gallery);
		cancle=(Button) findViewById(R.id.b_portrait_cancle);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.b_portrait_camera:
			// The dialog is dismissed even when the camera could not be started.
			startToCameraActivity();
			dismiss();
			break;
		case R.id.b_portrait_gallery:
			startToMediaActivity();
			dismiss();
			break;
		case R.id.b_portrait_cancle:
			dismiss();
			break;
		}
	}

	private void startToCameraActivity()
	{
		if(Utils.isSDCardExist()){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		((Activity) context).startActivityForResult(intent, CAMERA);
		}else {
			// Without an SD card, only this toast is shown and no activity starts.
			Toast.makeText(context, "sd卡不可用", Toast.LENGTH_LONG).show();
		}
	}
	
	private void startToMediaActivity() {
		// EXTERNAL_CONTENT_URI lists the user's photos on the shared storage.
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// ACTION_PICK returns the chosen image's content URI in the result intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK, uri);
		((Activity) context).startActivityForResult(intent,GALLERY);
	}
}
