/*
 * Editing screen for one text value, the user alias, prefilled from the "text" intent extra. Save
 * trims the input and, if it is non-empty and a network is present, starts a SubmitThread; that
 * thread's result comes back through handleMessage as what 100 with the raw response string. When
 * the JSON status is 1, the new alias is returned with result code 200, written into the cached
 * user info in UrlUtils and preferences, and the screen finishes.
 */
package com.welnetro.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnetro.framework.bean.UserInfo;
import com.welnetro.framework.util.LoadingDialog;
import com.welnetro.framework.util.Logger;
import com.welnetro.framework.util.PreferenceUtils;
import com.welnetro.framework.util.ToastUtils;
import com.welnetro.framework.util.UrlUtils;
import com.welnetro.guancha.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PostInfoActivity extends BaseActivity {
	final String tag = getClass().getName();
	private LoadingDialog loadingDialog;
	private EditText contentEdit;

	private void init() {
		// The extra must be present, because its length is read below to place the cursor at the
		// end of the text.
		String text = getIntent().getStringExtra("text");
		initTitle("姓名", true);
		loadingDialog = LoadingDialog.create(this, R.string.loading);
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentEdit.setText(text);
		contentEdit.setSelection(text.length());
		TextView titleRightBtn = (TextView) findViewById(R.id.tv_title_right);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText("保存");
		// Both the save button and the clear icon use this activity as their listener, and onClick
		// dispatches on the view id.
		titleRightBtn.setOnClickListener(this);
		ImageView clearIv = (ImageView) findViewById(R.id.iv_clear);
		clearIv.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_info);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_post_info, menu);
		return true;
	}

	private void submit() {
		boolean available = isNetworkAvailable();
		if (!available) {
			ToastUtils.show(R.string.check_net);
		} else {
			// Trimming means input made only of whitespace counts as empty and is rejected.
			String userAlias = contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(userAlias)) {
				ToastUtils.show("请输入内容");
			} else {
				loadingDialog.show();
				// The request runs off the UI thread; the dialog stays up until handleMessage
				// cancels it.
				new SubmitThread(this, userAlias).start();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Cancelled for every message, before the message type is checked.
		loadingDialog.cancel();
		switch (msg.what) {
		case 100:
			String result = (String) msg.obj;
			Logger.info("result:" + result);
			if (result != null) {
				try {
					JSONObject jsonresult = new JSONObject(result);
					// A missing "status" or "msg" throws JSONException, which is caught and
					// printed; the screen then stays open.
					int status = jsonresult.getInt("status");
					String msgstr = jsonresult.getString("msg");
					ToastUtils.show(msgstr);
					if (status == 1) {
						JSONObject jsonvalue = jsonresult.getJSONObject("value");
						String userAlias = jsonvalue.optString("userAlias");

						Intent intent = new Intent();
						intent.putExtra("alias", userAlias);
						// The caller receives result code 200 with the new alias under "alias".
						setResult(200, intent);

						// Reads, changes and rewrites the stored user JSON, so only userAlias
						// changes and every other field is kept.
						String user = PreferenceUtils.getString("userinfo");
						UserInfo userinfo = new Gson().fromJson(user, UserInfo.class);
						userinfo.userAlias = userAlias;
						UrlUtils.setUserInfo(userinfo);
						user = new Gson().toJson(userinfo);
						PreferenceUtils.putString("userinfo", user);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null response string only shows a failure toast.
				ToastUtils.show("修改失败...");
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_title_right:
			submit();
			break;
		case R.id.iv_clear:
			// Clears the field without saving; a save made while it is empty is then rejected.
			contentEdit.setText(null);
			break;
		}
	}
}
