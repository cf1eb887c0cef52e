/*
 * Collects a nickname for a user who signed in through an outside account, then sends one signed
 * GET request that both registers and logs in that account. onCreate reads the account id and type
 * from the launching Intent and wires the button. onClick checks the nickname and hands
 * HttpExecute three listeners: one supplies the parameters, one toggles the progress bar, and one
 * parses the JSON reply. A successful reply is saved under the "User" global group and the screen
 * finishes with RESULT_OK. onResume also closes the screen as soon as a userId is stored.
 */
package com.vallavex.guancha.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class CreateNewUserFromThirdPartyActivity extends BaseLayoutActivity implements View.OnClickListener{
	private final static String tag = "CreateNewUserFromThirdPartyActivity";
	private Button login;
	private ProgressBar pb;
	private EditText et;
	
	/**
	 * Account id and type come from the Intent extras "uid" and "connectType" and are sent
	 * unchanged as connectId and connectType; either is null if its extra is absent.
	 */
	private String connectId;
	private String connectType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, "CreateNewUserFromThirdPartyActivity");
		Intent i = getIntent();
		// Without an Intent there is no account to register, so the screen shows an error toast
		// and finishes.
		if (i != null) {
			connectId = i.getStringExtra("uid");
			connectType = i.getStringExtra("connectType");
		} else {
			Toast.makeText(this, "参数传递失败", Toast.LENGTH_LONG).show();
			finish();
		}
		
		pb = (ProgressBar) v.findViewById(R.id.pb_createnewfromtp_progress);
		et = (EditText) v.findViewById(R.id.et_create_user_nickname);
		
		login = (Button) v.findViewById(R.id.login_button_create_newuser);
		login.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A stored userId means a login has already completed (the success branch below stores
		// one), so this screen is no longer needed.
		if (!TextUtils.isEmpty(CommonTool.getGlobal("User", "userId", this))) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_button_create_newuser:
				// An empty nickname never reaches the network; the else branch asks the user for
				// one instead.
				if(!TextUtils.isEmpty(et.getText().toString())) {
					// The three listeners passed to execute supply the request parameters, drive
					// the progress bar and receive the reply or the failure.
					new HttpExecute(HttpExecute.GET, "https://passport.service.example/mobile/connectRegisterAndLogin.do", null, null)
						.execute(this, new HttpExecute.ExecuteListener() {
							@Override
							public List<NameValuePair> setNVPParameter() {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("connectId", connectId));
								params.add(new BasicNameValuePair("connectType", connectType));
								// Device identifier from Utils.getUUID, sent as id alongside the
								// account fields.
								params.add(new BasicNameValuePair("id", Utils.getUUID(CreateNewUserFromThirdPartyActivity.this)));
								params.add(new BasicNameValuePair("mobileType", "android"));
								// The nickname is read again when the parameters are built, not
								// kept from the check in onClick.
								params.add(new BasicNameValuePair("nick", et.getText().toString()));
								params.add(new BasicNameValuePair("sourceId", getString(R.string.baike_id)));
								// The signature covers the URL and the six parameters already in
								// the list, so sign is added after it; any parameter added after
								// this call is not in the list getSign received.
								String sign = Utils.getSign("https://passport.service.example/mobile/connectRegisterAndLogin.do", params);
								params.add(new BasicNameValuePair("sign", sign));
								return params;
							}
						}, new AsyncTaskProgressListener() {
							// Title and message are ignored; only show and dismiss affect the
							// screen, by toggling the progress bar.
							@Override
							public void setTitle(CharSequence title) {
							}
							@Override
							public void setMessage(CharSequence message) {
							}
							@Override
							public void show() {
								pb.setVisibility(View.VISIBLE);
							}
							@Override
							public void dismiss() {
								pb.setVisibility(View.GONE);
							}
						}, new AsyncTaskResultListener<String>() {
							@Override
							public void onAsyncTaskSuccess(String result) {
								JSONObject json;
								try {
									json = new JSONObject(result);
									// A status of 1 means success, 0 means a failure whose text is
									// in msg, and any other value gets the generic failure toast.
									int status = json.getInt("status");
									if (status == 1) {	//注册登录成功
										JSONObject jsonobjValue = json.getJSONObject("value");
										if (jsonobjValue != null) {
											// The four user fields are stored only when hduser is
											// present and not null.
											if (!jsonobjValue.isNull("hduser")) {
												String mHDUserCookie = jsonobjValue.getString("hduser");
												CommonTool.setGlobal("User", "hduser", mHDUserCookie, CreateNewUserFromThirdPartyActivity.this);
												// If userId, userIden or userNick is missing,
												// getString throws and the catch shows the failure
												// toast; fields stored before that point stay
												// stored.
												CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), CreateNewUserFromThirdPartyActivity.this);
												CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), CreateNewUserFromThirdPartyActivity.this);
												CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), CreateNewUserFromThirdPartyActivity.this);
												// The result Intent carries no extras; RESULT_OK by
												// itself tells the caller the login succeeded.
												Intent intent=new Intent(CreateNewUserFromThirdPartyActivity.this,LoginActivity.class);
					                            setResult(Activity.RESULT_OK,intent);
												finish();	//登录成功
											}
										} else {
											showFailedLogin();
										}
									} else if (status == 0) {	//注册登录失败
										Toast.makeText(CreateNewUserFromThirdPartyActivity.this, json.get("msg").toString(), Toast.LENGTH_LONG).show();
									} else {
										showFailedLogin();
									}
								} catch (JSONException e) {
									// Malformed JSON, or a missing status or value field, ends
									// here with the generic failure toast.
									L.e(tag, e);
									showFailedLogin();
								}
							}
							@Override
							public void onAsyncTaskFailure(Exception e) {
								// A network or task failure first gets the shared error display,
								// then the login-failed toast.
								Utils.showCommonError(CreateNewUserFromThirdPartyActivity.this, e);
								showFailedLogin();
							}
						});
				} else {
					Toast.makeText(this, "请填入昵称", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}
	
	private void showFailedLogin(){
		Toast.makeText(CreateNewUserFromThirdPartyActivity.this, "登录失败，请重新登录", Toast.LENGTH_LONG).show();
	}

	/**
	 * Layout for this screen; it holds the progress bar, nickname field and button that onCreate
	 * looks up.
	 */
	@Override
	public int setContainerID() {
		return R.layout.create_new_user;
	}

	@Override
	public String setTitleName() {
		return "输入昵称";
	}
}
