/*
 * Registers a new account for the phone number passed in the intent and logs it in. onCreate
 * checks the extra, wires the confirm button and asks BaseSMSActivity for an SMS code of type
 * Register. register sends a signed GET with the phone, password, nickname and code. When the
 * reply carries value.hduser, it stores the user fields under "User" through CommonTool.setGlobal
 * and finishes with RESULT_OK, the same handling PasswordActivity uses after login.
 */
package com.vallavex.guancha.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseSMSActivity {
	private static final String tag = "RegisterActivity";
	private String phone;
	private EditText et_identifying_code;
	private EditText et_nickname;
	private EditText et_once_pw;
	private EditText et_twice_pw;

	/**
	 * The click handler fills these and setNVPParameter reads them when the request is built, so a
	 * later click replaces them.
	 */
	private String identifine_code;
	private String nickname;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, "RegisterActivity");
		Intent i = getIntent();
		if (i == null) {
			Toast.makeText(this, "登录失败，请重新登录", Toast.LENGTH_LONG).show();
			finish();
		}
		phone = i.getStringExtra("phone");
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "登录失败，请重新登录", Toast.LENGTH_LONG).show();
			finish();
		}
		et_identifying_code = (EditText) v
				.findViewById(R.id.et_register_identifying_code);
		et_nickname = (EditText) v.findViewById(R.id.et_register_nickname);
		et_once_pw = (EditText) v.findViewById(R.id.et_register_once_password);
		et_twice_pw = (EditText) v.findViewById(R.id.et_register_twice_password);
		v.findViewById(R.id.b_register_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						identifine_code = et_identifying_code.getText()
								.toString().trim();
						nickname = et_nickname.getText().toString().trim();
						String once_pw = et_once_pw.getText().toString().trim();
						String twice_pw = et_twice_pw.getText().toString()
								.trim();
						// password is taken from the second entry, and it is only used once both
						// entries are known to match.
						password = twice_pw;
						// All four fields must be non-blank after trimming and the two passwords
						// must be equal. Otherwise only the toast appears.
						if (TextUtils.isEmpty(identifine_code)
								|| TextUtils.isEmpty(nickname)
								|| TextUtils.isEmpty(once_pw)
								|| TextUtils.isEmpty(twice_pw)
								|| !once_pw.equals(twice_pw)) {
							Toast.makeText(RegisterActivity.this, "信息填写错误，请重新填写",
									Toast.LENGTH_LONG).show();
						} else {
							register();
						}
					}
				});
		// Requested once per onCreate, so the code is sent as soon as the screen opens.
		request_identifine_code(phone, "Register");

	}

	@Override
	public EditText getIdentifine_et() {
		return et_identifying_code;
	}

	@Override
	public void dealInfor() {

	}
	private void register() {
		// reSetInfor changes the text of the inherited dialog before the request starts.
		dialog.reSetInfor("正在注册，请稍等");
		HttpExecute register = new HttpExecute(HttpExecute.GET,
				"https://passport.example/mobile/registerAndLogin.do", null,
				null);
		register.execute(RegisterActivity.this, new HttpExecute.ExecuteListener() {
			@Override
			public List<NameValuePair> setNVPParameter() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// As in login, the email field carries the phone number, but here the password is
				// sent as entered.
				pairs.add(new BasicNameValuePair("email", phone));
				pairs.add(new BasicNameValuePair("password", password));
				pairs.add(new BasicNameValuePair("nick", nickname));
				pairs.add(new BasicNameValuePair("id", Utils
						.getUUID(RegisterActivity.this)));
				pairs.add(new BasicNameValuePair("mobileType", "android"));
				pairs.add(new BasicNameValuePair("sourceId",
						getString(R.string.baike_id)));
				// The sign covers the six pairs added so far. capcha is appended after it and is
				// left out of the signed set, so the order of these lines matters.
				pairs.add(new BasicNameValuePair("sign", Utils.getSign(
						"https://passport.example/mobile/registerAndLogin.do",
						pairs)));
				pairs.add(new BasicNameValuePair("capcha", identifine_code));
				return pairs;
			}

		}, new LoginProgressListener("正在注册"),
				new AsyncTaskResultListener<String>() {
					@Override
					public void onAsyncTaskSuccess(String result) {
						// The dialog is closed before parsing, so every outcome below, including a
						// JSON error, leaves it hidden.
						dialog.dismiss();
						try {
							JSONObject jsonobjLogin = new JSONObject(result);
							if (null != jsonobjLogin
									&& !jsonobjLogin.isNull("status")
									&& !jsonobjLogin.isNull("msg")) {
								String strMsg = jsonobjLogin.getString("msg");
								int intStatus = jsonobjLogin.getInt("status");
								// Status 0 shows the server's msg and leaves the form filled in so
								// the user can correct it. Any other status goes on to the value
								// check.
								if (intStatus == 0) {
									Toast.makeText(RegisterActivity.this,
											strMsg, Toast.LENGTH_LONG).show();
									return;
								}

								// If value is missing, or status or msg was absent above, the
								// method ends without showing any message.
								if (!jsonobjLogin.isNull("value")) {
									JSONObject jsonobjValue = jsonobjLogin
											.getJSONObject("value");
									if (null != jsonobjValue) {
										if (!jsonobjValue.isNull("hduser")) {
											String mHDUserCookie = jsonobjValue.getString("hduser");
											
											// hduser is stored first. A missing userId, userIden
											// or userNick then throws into the catch after earlier
											// keys are already saved.
											CommonTool.setGlobal("User",
													"hduser", mHDUserCookie,
													RegisterActivity.this);
											CommonTool.setGlobal("User",
													"userId",
													jsonobjValue
															.getString("userId"),
													RegisterActivity.this);
											CommonTool.setGlobal("User",
													"userIden",
													jsonobjValue
															.getString("userIden"),
													RegisterActivity.this);
											CommonTool.setGlobal("User",
													"userNick",
													jsonobjValue
															.getString("userNick"),
													RegisterActivity.this);
											Intent intent = new Intent(
													RegisterActivity.this,
													LoginActivity.class);
											setResult(RESULT_OK, intent);
											finish();
											return;
										}else{
											Toast.makeText(RegisterActivity.this,
													"系统忙，请稍后再试！",
													Toast.LENGTH_LONG).show();
											return;
										}
									}else{
										Toast.makeText(RegisterActivity.this,
												"系统忙，请稍后再试！",
												Toast.LENGTH_LONG).show();
										return;
									}
								}
							}
						} catch (JSONException e) {
							// Parse errors go to Utils.showCommonError, and when it returns false
							// the generic registration failure toast is shown.
							boolean flag = Utils.showCommonError(RegisterActivity.this, e);
							if(!flag){
								Toast.makeText(RegisterActivity.this, "注册失败，请重新操作",Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onAsyncTaskFailure(
							Exception e) {
						// Request failures always show the generic toast and skip the
						// showCommonError check that the parse path uses.
						e.printStackTrace();
						Toast.makeText(RegisterActivity.this, "注册失败，请重新操作",Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				});

	}

	@Override
	public int setContainerID() {
		return R.layout.register_layout;
	}

	@Override
	public String setTitleName() {
		return "注册";
	}
}
