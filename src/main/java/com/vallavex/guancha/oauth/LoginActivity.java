/*
 * Entry screen for signing in, with three kinds of route. A phone-number check forwards to a
 * password or registration screen, a button opens the site's own email login, and Weibo, QQ or
 * Renren log in through a stored or newly authorized third-party uid. Every sub-screen opened for
 * login uses request code LOGIN, and onActivityResult treats any RESULT_OK under that code as a
 * finished login, then passes RESULT_OK on to its own caller. Authorization results come back
 * under request codes 0, 1 and 2 and feed thirdPartyLogin, which asks the server whether the uid
 * is linked to an account. Both network calls show progress through LoginProgressListener.
 */
package com.vallavex.guancha.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.activity.AccountActivity;
import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.sqlite.DBManager;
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

public class LoginActivity extends BaseLayoutActivity implements View.OnClickListener{

	
	private static final String tag = "Login_RegisteActivity";
	private EditText et_phone_number;
	private CheckBox cb_agreement;
	private TextView tv_agreement;
	private Button next_step;
	
	private Button hudong_login;
	
	private Button sina_login;
	private Button qq_login;
	private Button renren_login;
	private ProgressBar pb;
	
	/**
	 * Request code for every login sub-screen. It is kept apart from 0, 1 and 2, which
	 * onActivityResult uses for the sina, QQ and Renren authorization results.
	 */
	private static final int LOGIN = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, tag);
		Intent i = getIntent();
		if (i != null) {
			// Callers need to put a "from" extra, since endsWith is called on it directly. A value
			// ending in "audio" only adds a prompt to log in first.
			if(i.getStringExtra("from").endsWith("audio")){
				Toast.makeText(this,
						"请先执行登录，再吱声", Toast.LENGTH_LONG).show();
			}
		} else {
			// 如果是意外运行，退出
			Toast.makeText(this,
					"跳转界面失败", Toast.LENGTH_LONG).show();
			finish();
		}
		init();
	}

	private void init() {
		et_phone_number = (EditText)v.findViewById(R.id.et_phone_number);
		cb_agreement = (CheckBox) v.findViewById(R.id.cb_read_agreement);
		// The agreement box starts checked, so the phone route passes the agreement test unless
		// the user unticks it.
		cb_agreement.setChecked(true);
		tv_agreement = (TextView) v.findViewById(R.id.tv_agreement);
		next_step = (Button) v.findViewById(R.id.b_next_step);
		hudong_login = (Button) v.findViewById(R.id.b_hudong_login);
		
		sina_login = (Button) v.findViewById(R.id.b_sina_login);
		qq_login = (Button) v.findViewById(R.id.b_qq_login);
		renren_login = (Button) v.findViewById(R.id.b_renren_login);
		
		pb = (ProgressBar) v.findViewById(R.id.pb_login_progress);
		
		tv_agreement.setText(Html
				.fromHtml("<a href=\"http://www.encyclopedia.example/gwiki/terms\">"
						+ getString(R.string.agreement) + "</a> "));
		// LinkMovementMethod makes the anchor built by Html.fromHtml respond to taps; without it
		// the text would only look like a link.
		tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
		
		next_step.setOnClickListener(this);
		hudong_login.setOnClickListener(this);
		sina_login.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		renren_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_hudong_login:
			Intent hudong_login_intent = new Intent(this,HudongLoginActivity.class);
			startActivityForResult(hudong_login_intent, LOGIN);
			break;
		case R.id.b_next_step:
			String phone_number = et_phone_number.getText().toString();
			// The format test reads the raw text, while the value sent and forwarded is the
			// trimmed copy.
			if(Utils.isMobileNO(phone_number)){
				final String phone = et_phone_number.getText().toString().trim();
				if(cb_agreement.isChecked()){
					// The phone goes into the query as the email parameter, and no ExecuteListener
					// is passed, so the GET sends nothing else.
					new HttpExecute(HttpExecute.GET, "http://passport.encyclopedia.example/isExistRegister.do?email="+phone, null, null).execute(this, null, 
							new LoginProgressListener(),
							new AsyncTaskResultListener<String>(){
								@Override
								public void onAsyncTaskSuccess(
										String result) {
									int status;
									try {
										status = new JSONObject(result).getInt("status");
										// Status 0 opens PasswordActivity and any other status
										// opens RegisterActivity. Both screens receive the trimmed
										// phone and use LOGIN, so either one returning RESULT_OK
										// closes this screen. A reply without a status is only
										// printed, and the user stays here.
										if(status==0){
											Intent i = new Intent(LoginActivity.this,PasswordActivity.class);
											i.putExtra("phone", phone);
											startActivityForResult(i, LOGIN);
										}else{
											Intent i = new Intent(LoginActivity.this,RegisterActivity.class);
											i.putExtra("phone", phone);
											startActivityForResult(i, LOGIN);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} 
									
									
								}

								@Override
								public void onAsyncTaskFailure(Exception e) {
									// The return value of showCommonError is ignored, so unlike
									// HudongLoginActivity no fallback toast follows.
									Utils.showCommonError(LoginActivity.this, e);
								}
							});
				}else{
					Toast.makeText(this, getString(R.string.check_agreement), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, getString(R.string.error_phone_number), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.b_sina_login:
			// 判断指定 userid 的第三方登录用户信息是否已存在
			// 如果已存在，直接登录；
			// 否则，进入授权页面
			DBManager dbmgr0 = DBManager.getInstance(this);
			// Index 0 pairs with request code 0 in onActivityResult and with connectType weibo. An
			// existing record skips authorization and logs in with its saved uid.
			ThirdPartyObject sina_obj = dbmgr0.isThirdPartyExist(0);
			if(sina_obj != null){
				thirdPartyLogin("weibo",sina_obj.uid);
			}else{
				OAuthUtils.sina_authorize(this);
			}
			
			
			break;
		case R.id.b_qq_login:
			// 判断指定 userid 的第三方登录用户信息是否已存在
			// 如果已存在，直接登录；
			// 否则，进入授权页面
			DBManager dbmgr1 = DBManager.getInstance(this);
			// Index 1 pairs with request code 1 and with connectType tencent.
			ThirdPartyObject qq_obj = dbmgr1.isThirdPartyExist(1);
			if(qq_obj != null){
				thirdPartyLogin("tencent",qq_obj.uid);
			}else{
				OAuthUtils.qq_authorize(this);
			}
			break;
		case R.id.b_renren_login:
			// 判断指定 userid 的第三方登录用户信息是否已存在
			// 如果已存在，直接登录；
			// 否则，进入授权页面
			DBManager dbmgr2 = DBManager.getInstance(this);
			// Index 2 pairs with request code 2 and with connectType renren.
			ThirdPartyObject renren_obj = dbmgr2.isThirdPartyExist(2);
			if(renren_obj != null){
				thirdPartyLogin("renren",renren_obj.uid);
			}else{
				OAuthUtils.renren_authorize(this);
			}
			break;

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK is handled; a cancelled or failed sub-screen leaves this screen open with
		// nothing shown.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 0:
				// For the authorization codes, data must be non-null. When oauth_infor is true,
				// data must also hold a ThirdPartyObject under "thirdpartyobject", whose uid is
				// sent as connectId.
				boolean oauth_infor_sina = data.getBooleanExtra("oauth_infor", false);
				if(oauth_infor_sina){
					ThirdPartyObject tpo_sina = (ThirdPartyObject) data.getSerializableExtra("thirdpartyobject");
					String uid_sina = tpo_sina.uid;
					L.d(tag, "uid: " + uid_sina);
					
					thirdPartyLogin("weibo",uid_sina);
				}
				break;
			case 1:
				boolean oauth_infor_qq = data.getBooleanExtra("oauth_infor", false);
				if(oauth_infor_qq){
					ThirdPartyObject tpo_qq = (ThirdPartyObject) data.getSerializableExtra("thirdpartyobject");
					String uid_qq = tpo_qq.uid;
					L.d(tag, "uid: " + uid_qq);
					
					thirdPartyLogin("tencent", uid_qq);
				}
				break;
			case 2:
				boolean oauth_infor_renren = data.getBooleanExtra("oauth_infor", false);
				if(oauth_infor_renren){
					ThirdPartyObject tpo_renren = (ThirdPartyObject) data.getSerializableExtra("thirdpartyobject");
					String uid_renren = tpo_renren.uid;
					L.d(tag, "uid: " + uid_renren);
					
					thirdPartyLogin("renren", uid_renren);
				}
				break;
			// Any LOGIN sub-screen that returns OK counts as logged in. Its returned data is not
			// read, and this activity finishes with RESULT_OK for its own caller.
			case LOGIN:	
				Intent i = new Intent(this, AccountActivity.class);
				setResult(RESULT_OK, i);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Asks connectLogin.do whether uid under connectType is linked to a site account, sending the
	 * same device id, mobileType and sourceId fields as the email login. An unlinked uid opens
	 * CreateNewUserFromThirdPartyActivity under LOGIN, and a linked one stores the user fields and
	 * finishes with RESULT_OK.
	 */
	private void thirdPartyLogin(final String connectType, final String uid){
		new HttpExecute(HttpExecute.GET,
				"https://passport.encyclopedia.example/mobile/connectLogin.do", null, null).execute(this,
				new HttpExecute.ExecuteListener() {

					@Override
					public List<NameValuePair> setNVPParameter() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", Utils.getUUID(LoginActivity.this)));
						params.add(new BasicNameValuePair("mobileType", "android"));
						params.add(new BasicNameValuePair("sourceId", LoginActivity.this.getString(R.string.baike_id)));
						params.add(new BasicNameValuePair("connectType", connectType));
						params.add(new BasicNameValuePair("connectId", uid));
						return params;
					}

				}, new LoginProgressListener(),
				new AsyncTaskResultListener<String>() {

					@Override
					public void onAsyncTaskSuccess(String result) {
						L.d(tag,"登录信息： " + result);
						try {
							JSONObject json = new JSONObject(result);
							// status is compared through toString, so a numeric 1 and the string
							// "1" both match. Statuses other than 1 and 0 produce no message.
							if(json.get("status").toString().equals("1")){
								// org.json returns JSONObject.NULL for a JSON null, and its
								// toString is "null", so this branch covers a uid that has no
								// account yet.
								if(json.get("value").toString().equals("null")){
									Intent intent = new Intent(
											LoginActivity.this,
											CreateNewUserFromThirdPartyActivity.class);
									intent.putExtra("uid", uid);
									intent.putExtra("connectType", connectType);
									startActivityForResult(intent, LOGIN);
								}
								else {
									JSONObject jsonobjValue = json.getJSONObject("value");
									// A value without hduser falls through without any message,
									// leaving the user on this screen.
									if(jsonobjValue != null && !jsonobjValue.isNull("hduser")){
										String mHDUserCookie = jsonobjValue.getString("hduser");
										CommonTool.setGlobal("User", "hduser", mHDUserCookie, LoginActivity.this);
										CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), LoginActivity.this);
										CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), LoginActivity.this);
										CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), LoginActivity.this);
										Toast.makeText(LoginActivity.this, "登录成功！",
												Toast.LENGTH_LONG).show();
										Intent intent = new Intent(
												LoginActivity.this,
												AccountActivity.class);
										setResult(RESULT_OK, intent);
										finish();
									}
								}
							}
							else if(json.get("status").toString().equals("0")){
								// Status 0 shows the server's msg text; a missing msg throws and
								// is only printed.
								Utils.showToast(LoginActivity.this, json.get("msg").toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}

					@Override
					public void onAsyncTaskFailure(Exception e) {
						// Every network failure here ends in the generic login_fail toast, and
						// Utils.showCommonError is not consulted.
						e.printStackTrace();
						showLoginFailed();
					}
				});
	}
	
	/**
	 * Used by both the phone check and thirdPartyLogin; show and dismiss only toggle the single
	 * progress bar, and title and message are ignored.
	 */
	private class LoginProgressListener implements AsyncTaskProgressListener {

		@Override
		public void dismiss() {
			pb.setVisibility(View.GONE);
		}

		@Override
		public void setMessage(CharSequence message) {

		}

		@Override
		public void setTitle(CharSequence title) {

		}

		@Override
		public void show() {
			pb.setVisibility(View.VISIBLE);
		}

	}
	
	
	private void showLoginFailed() {
		Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
	}

	// 设置界面
	@Override
	public int setContainerID() {
		return R.layout.login_registe;
	}

	// 设置标题
	@Override
	public String setTitleName() {
		return "登录";
	}
}
