/*
 * Collects an email and password, checks them locally, and posts them with device details to the
 * site's mobile login endpoint. The click handler builds an HttpExecute request with three
 * anonymous listeners: one supplies the form fields, one shows and hides the progress bar, and one
 * parses the JSON reply. On a usable reply the user's cookie and profile strings go into the
 * "User" global store. The activity then finishes with RESULT_OK, so the launching LoginActivity
 * can close itself as well. init() must bind the views in onCreate before any click arrives.
 */
package com.vallavex.guancha.oauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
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

public class HudongLoginActivity extends BaseLayoutActivity implements
		View.OnClickListener {
	private static final String tag = "HudongLoginActivity";
	
	private Button login;
	
	private EditText email;
	private EditText password;
	
	private ProgressBar pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, tag);
		init();
	}
	
	/**
	 * Binds the progress bar, both input fields and the login button, which is the only view wired
	 * to onClick.
	 */
	private void init(){
		pb = (ProgressBar) v.findViewById(R.id.pb_hudong_login_progress);
		
		email = (EditText) v.findViewById(R.id.et_hudonglogin_email);
		password = (EditText) v.findViewById(R.id.et_hudonglogin_password);
		
		login = (Button) v.findViewById(R.id.b_hudong_login);
		login.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.b_hudong_login:
			// 检查输入框输入情况，进行相应处理
			final String email_input = email.getText().toString().trim();
			final String password_input = password.getText().toString().trim(); 
			// Both fields are trimmed first, so input made only of spaces counts as empty and is
			// rejected here.
			if(TextUtils.isEmpty(email_input) || TextUtils.isEmpty(password_input)){//判断输入框是否空
				Toast.makeText(this, "请填入邮箱信息或密码信息", Toast.LENGTH_LONG).show();
				return;
			}
			// The format check runs only after the emptiness check, so each problem gets its own
			// message and no request is sent for either.
			if (!Utils.isEmail(email_input)) {
				Toast.makeText(this, "邮箱格式不正确，请重新输入", Toast.LENGTH_LONG).show();
				return;
			}
			
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only once input passes both checks, so it stays up while the
			// user corrects a rejected entry.
			imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
			
			// The URL carries no query; the form fields come from setNVPParameter below.
			HttpExecute task = new HttpExecute(HttpExecute.POST_TEXT, "https://passport.encyclopedia.example/mobile/login.do", null, null);
			task.execute(this, new HttpExecute.ExecuteListener() {
						
						@Override
						public List<NameValuePair> setNVPParameter() {
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							
							nvps.add(new BasicNameValuePair("email", email_input));
							// The password is sent as the MD5 string from Utils rather than as
							// typed, and the email is sent in its trimmed form.
							nvps.add(new BasicNameValuePair("password", Utils
									.getMD5Str(password_input)));
							// sourceId comes from a string resource and id from Utils.getUUID;
							// LoginActivity.thirdPartyLogin sends both fields the same way.
							nvps.add(new BasicNameValuePair("sourceId", 
									HudongLoginActivity.this.getString(R.string.baike_id)));
							nvps.add(new BasicNameValuePair("id", Utils
									.getUUID(HudongLoginActivity.this)));
							nvps.add(new BasicNameValuePair("mobileType",
									"android"));
							return nvps;
						}
					},
					new AsyncTaskProgressListener() {

						@Override
						public void show() {
							pb.setVisibility(View.VISIBLE);
						}

						@Override
						public void setTitle(CharSequence title) {
							
						}

						@Override
						public void setMessage(CharSequence message) {
							
						}

						@Override
						public void dismiss() {
							pb.setVisibility(View.GONE);
						}
					},
					new AsyncTaskResultListener<String>() {

						@Override
						public void onAsyncTaskSuccess(String result) {
							try {
								JSONObject jsonobjLogin = new JSONObject(result);
								// A reply lacking either status or msg is treated as a failed
								// login before either value is read.
								if(jsonobjLogin == null || jsonobjLogin.isNull("status") || jsonobjLogin.isNull("msg")){
									Toast.makeText(HudongLoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
									return;
								}
								
								String strMsg = jsonobjLogin.getString("msg");
								int intStatus = jsonobjLogin.getInt("status");
								// Status 0 shows the server's own msg text. Any other status
								// proceeds only when a value object is present; otherwise the
								// callback ends without a message.
								if (intStatus == 0) {
									Toast.makeText(HudongLoginActivity.this, strMsg,
											Toast.LENGTH_LONG).show();
									return;
								} else if(!jsonobjLogin.isNull("value")){
									JSONObject jsonobjValue = jsonobjLogin.getJSONObject("value");
									if (null == jsonobjValue) {
										Toast.makeText(HudongLoginActivity.this, "系统忙，请稍后再试！",
												Toast.LENGTH_LONG).show();
										return;
									}
									// The four user fields are written to the "User" store in this
									// order. If userId, userIden or userNick is absent, getString
									// throws and the catch shows the failure toast, while the
									// fields already written stay stored.
									if(!jsonobjValue.isNull("hduser")){
										String mHDUserCookie = jsonobjValue.getString("hduser");
										CommonTool.setGlobal("User", "hduser", mHDUserCookie, HudongLoginActivity.this);
										CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), HudongLoginActivity.this);
										CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), HudongLoginActivity.this);
										CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), HudongLoginActivity.this);
									}
									else {
										Toast.makeText(HudongLoginActivity.this, "系统忙，请稍后再试！",
												Toast.LENGTH_LONG).show();
										return;
									}
									
									// LoginActivity.onActivityResult checks only for RESULT_OK
									// under its LOGIN request code before finishing itself; it
									// does not read this intent.
									Intent intent = new Intent(HudongLoginActivity.this, LoginActivity.class);
									setResult(RESULT_OK, intent);
									finish();
								}
								
							} catch (JSONException e) {
								L.e(tag, e);
								Toast.makeText(HudongLoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onAsyncTaskFailure(Exception e) {
							// The generic failure toast appears only when Utils.showCommonError
							// returns false.
							boolean flag = Utils.showCommonError(HudongLoginActivity.this, e);
							if(!flag){
								Toast.makeText(HudongLoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
							}
						}
					});
			break;

		default:
			break;
		}
	}

	@Override
	public int setContainerID() {
		return R.layout.hudong_login;
	}

	@Override
	public String setTitleName() {
		return "知行账号登录";
	}

}
