/*
 * Finds friends from the phone's contacts: onCreate starts an asynchronous query for id, display
 * name and number, sorted by localized sort key. uploadContacts serializes the collected contact
 * maps to JSON, adds them to the common request parameters with friendType "1", and sends them on
 * an UploadThread. Results come back through handleMessage: what 100 carries the response string
 * and what 200 means a server failure. On success the next button is enabled and the friend count
 * is shown; otherwise the upload link appears, and tapping it runs loadContacts again.
 */
package com.welnetro.framework.activity;

import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.welnetro.framework.util.LoadingDialog;
import com.welnetro.framework.util.PreferenceUtils;
import com.welnetro.framework.util.ToastUtils;
import com.welnetro.framework.util.UrlUtils;
import com.welnetro.framework.util.VolleyManager;
import com.welnetro.framework.util.Logger;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SeekFriendActivity extends BaseActivity {
	Button nextButton;
	TextView uploadView, contactCountView;
	private RequestQueue requestQueue;
	final String tag = getClass().getName();
	LoadingDialog loadingDialog;
	/**
	 * Each contact is a string map, and the whole list becomes one JSON array in the "datalist"
	 * parameter.
	 */
	List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	private Gson gson;
	/**
	 * This value, not the server's count, is what gets stored under "count" on success.
	 */
	int contactCount;

	private void initViews() {
		gson = new Gson();
		requestQueue = VolleyManager.getRequestQueue();
		loadingDialog = LoadingDialog.create(this, R.string.loading);

		contactCountView = (TextView) findViewById(R.id.tv_content_count);

		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		uploadView = (TextView) findViewById(R.id.tv_upload);
		uploadView.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_friend);
		initViews();
		loadContacts();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_seek_friend, menu);
		return true;
	}

	private void loadContacts() {
		boolean available = isNetworkAvailable();
		// With no network, nothing is queried and only a toast is shown.
		if (available) {
			ContactsQueryHandler handler = new ContactsQueryHandler(this, getContentResolver());
			// Token 0 and a null cookie; the query runs asynchronously and its results go to
			// ContactsQueryHandler, which holds this activity.
			handler.startQuery(0, null, Phone.CONTENT_URI, new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER },
					null, null, "sort_key COLLATE LOCALIZED asc");
		} else {
			ToastUtils.show(R.string.check_net);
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

	final void uploadContacts() {
		boolean available = isNetworkAvailable();
		if (available) {
			loadingDialog.show();
			// An empty contact list serializes to "[]" and is still sent.
			String contactsStr = gson.toJson(contacts);
			Logger.debug(tag, "通讯录:" + contactsStr);
			Map<String, String> params = UrlUtils.getCommonParams();
			params.put("friendType", "1");
			params.put("datalist", contactsStr);
			// The upload runs off the UI thread; its outcome arrives as a message handled below.
			new UploadThread(this, params).start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels queued Volley requests tagged with this class name when the screen is no longer
		// visible.
		requestQueue.cancelAll(tag);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Cancelled before the message type is checked, so both the success and failure paths
		// close it.
		loadingDialog.cancel();
		switch (msg.what) {
		case 100:
			String result = (String) msg.obj;
			try {
				JSONObject jsonResult = new JSONObject(result);
				int status = jsonResult.getInt("status");
				if (status == 1) {
					JSONObject jsonvalue = jsonResult.getJSONObject("value");
					// Moving on is possible only after the server reports status 1.
					nextButton.setEnabled(true);
					int friendCount = jsonvalue.getInt("count");
					PreferenceUtils.putInt("count", contactCount);
					contactCountView.setText(friendCount + "");
				} else {
					// A non-1 status swaps the count for the upload link so the user can retry.
					contactCountView.setVisibility(View.GONE);
					uploadView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Server failure gets the same retry layout as a non-1 status, plus a toast.
		case 200:
			ToastUtils.show("服务器异常，请稍后再试...");
			contactCountView.setVisibility(View.GONE);
			uploadView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_upload:
			loadContacts();
			break;
		case R.id.btn_next:
			// Leaves for the main screen and removes this one from the back stack.
			openActivity(MainActivity.class);
			finish();
			break;
		}
	}

	/**
	 * Volley listeners built at field initialization with this activity.
	 */
	Response.Listener<JSONObject> responseListener = new ContactsResponseListener(this);

	Response.ErrorListener errorListener = new ContactsErrorListener(this);
}
