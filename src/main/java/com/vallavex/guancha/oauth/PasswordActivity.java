/*
 * Collects the password for a phone number handed over in the launching intent and posts it to the
 * passport login endpoint. On success it saves the returned user fields and finishes with
 * RESULT_OK. onCreate reads the phone extra and wires the two buttons, and onClick either starts
 * login or opens ReGetPasswordActivity. login builds the form parameters, lets ProgressListener
 * drive the shared dialog field, and parses the JSON reply. onPause and onDestroy close that
 * dialog if it is still showing.
 */
package com.vallavex.guancha.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.view.HDProgressDialog;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseLayoutActivity implements View.OnClickListener{
	private static final String tag = "PasswordActivity";
	private Button commit;
	private Button forget;
	private EditText et_password;
	private String phone;
	/**
	 * Only the ProgressListener constructor creates this, so it stays null until the first login
	 * attempt, which is why the lifecycle methods check for null.
	 */
	private HDProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, "PasswordActivity");
		Intent i = getIntent();
		if(i == null){
			Toast.makeText(this, "登录失败，请重新登录", Toast.LENGTH_LONG).show();
			finish();
		}
		// The phone extra can be null, and it is sent unchanged as the login identifier.
		phone = i.getStringExtra("phone");
		// v is inherited from BaseLayoutActivity and holds the inflated layout that these ids are
		// looked up in.
		et_password = (EditText)v.findViewById(R.id.et_password);
		commit = (Button)v.findViewById(R.id.b_password_commit);
		forget = (Button)v.findViewById(R.id.b_password_forget);
		commit.setOnClickListener(this);
		forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.b_password_commit:
			// Because of the trim, input made only of spaces counts as empty and shows the prompt
			// instead of calling login.
			String password = et_password.getText().toString().trim();
			if(TextUtils.isEmpty(password)){
				Toast.makeText(PasswordActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
			}else{
				login(phone,password);
			}
			break;
		case R.id.b_password_forget:
			Intent i = new Intent(this, ReGetPasswordActivity.class);
			startActivity(i);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the progress dialog from staying on screen while the activity is
		// paused.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}		
	}
	
	private void login(String phone,String password) {
		HttpExecute login = new HttpExecute(
				HttpExecute.POST_TEXT, "https://passport.example/mobile/login.do",
				null, null	);
		login.execute(this, new HttpExecute.ExecuteListener() {
			@Override
			public List<NameValuePair> setNVPParameter() {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The server field is named email but carries the phone number, and the password
				// goes through Utils.getMD5Str rather than being sent as typed.
				nvps.add(new BasicNameValuePair("email", phone));
				nvps.add(new BasicNameValuePair("password", Utils.getMD5Str(password)));
				nvps.add(new BasicNameValuePair("sourceId", getString(R.string.baike_id)));
				nvps.add(new BasicNameValuePair("id", Utils.getUUID(PasswordActivity.this)));
				nvps.add(new BasicNameValuePair("mobileType", "android"));
				return nvps;
			}
		}, new ProgressListener(), new AsyncTaskResultListener<String>() {
			@Override
			public void onAsyncTaskSuccess(String result) {
				try {
					JSONObject jsonobjLogin = new JSONObject(result);
					// If status or msg is missing or null, the reply is dropped and the user sees
					// no message.
					if (null != jsonobjLogin
							&& !jsonobjLogin.isNull("status")
							&& !jsonobjLogin.isNull("msg")) {
						String strMsg = jsonobjLogin.getString("msg");
						int intStatus = jsonobjLogin.getInt("status");
						// Status 0 means the login was rejected, so the field is cleared for
						// retyping and the server's msg is shown. Any other status is handled as
						// success.
						if (intStatus == 0) {
							L.d(tag, "登录失败--" + strMsg);
							et_password.setText("");
							Toast.makeText(PasswordActivity.this,
									strMsg, Toast.LENGTH_LONG).show();
							return;
						} else{
							if (!jsonobjLogin.isNull("value")) {
								JSONObject jsonobjValue = jsonobjLogin
										.getJSONObject("value");
								if (null != jsonobjValue) {
									if (!jsonobjValue.isNull("hduser")) {
										// hduser is saved first. If a later getString finds
										// userId, userIden or userNick missing, it throws
										// JSONException, the catch only logs it, and the values
										// already saved stay stored.
										String mHDUserCookie = jsonobjValue.getString("hduser");
										CommonTool.setGlobal("User",
												"hduser", mHDUserCookie,
												PasswordActivity.this);
										CommonTool.setGlobal("User",
												"userId",
												jsonobjValue
														.getString("userId"),
												PasswordActivity.this);
										CommonTool.setGlobal("User",
												"userIden",
												jsonobjValue
														.getString("userIden"),
												PasswordActivity.this);
										CommonTool.setGlobal("User",
												"userNick",
												jsonobjValue
														.getString("userNick"),
												PasswordActivity.this);
										Intent intent = new Intent(
												PasswordActivity.this,
												LoginActivity.class);
										// RESULT_OK is delivered to the activity that started this
										// one, and the intent carries no extras.
										setResult(RESULT_OK, intent);
										finish();
									}
									else {
										Toast.makeText(PasswordActivity.this,
												"系统忙，请稍后再试！",
												Toast.LENGTH_LONG).show();
									}

								}else{
									Toast.makeText(PasswordActivity.this,
											"系统忙，请稍后再试！",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				} catch (JSONException e) {
					L.e(tag, e);
				}
			}

			@Override
			public void onAsyncTaskFailure(
					Exception e) {
				// When showCommonError returns false, a generic login failure toast is shown
				// instead.
				boolean flag = Utils.showCommonError(PasswordActivity.this, e);
				if(!flag){
					Toast.makeText(PasswordActivity.this, "登录失败",Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	/**
	 * Adapts the shared dialog to the progress interface HttpExecute expects. Title and message
	 * updates are ignored, so the text set in the constructor stays fixed.
	 */
	private class ProgressListener implements AsyncTaskProgressListener {
		public ProgressListener() {
			dialog = new HDProgressDialog(PasswordActivity.this, "正在登录，请稍等");
		}

		@Override
		public void setTitle(CharSequence title) {
		}

		@Override
		public void setMessage(CharSequence message) {
		}

		@Override
		public void show() {
			dialog.show();
		}

		@Override
		public void dismiss() {
			dialog.dismiss();
		}
	}
	@Override
	public int setContainerID() {
		return R.layout.password_layout;
	}

	@Override
	public String setTitleName() {
		return "输入密码";
	}
}
