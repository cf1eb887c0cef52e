/*
 * Resets the password for the phone number passed in the intent, using an SMS code. onCreate
 * checks the phone extra and wires the confirm button. As its last step it asks BaseSMSActivity to
 * send a code of type FindPassword. getIdentifine_et and dealInfor hand that base class the code
 * field and the notice shown once the code is sent. reset sends a signed GET request and closes
 * the screen on status 1.
 */
package com.vallavex.guancha.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReSetPasswordActivity extends BaseSMSActivity {
	private static final String tag = "ReSetPasswordActivity";
	private TextView infor;
	private EditText et_identifying_code;
	private EditText et_once_pw;
	private EditText et_twice_pw;
	private String phone;
	/**
	 * The click handler fills these and setNVPParameter reads them when the request is built, so
	 * they hold the values from the last confirm click.
	 */
	private String identifine_code;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, "ReSetPasswordActivity");
		Intent i = getIntent();
		if (i == null) {
			Toast.makeText(this, "重置密码失败，请重新进行重置操作", Toast.LENGTH_LONG)
					.show();
			finish();
		}
		phone = i.getStringExtra("phone");
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "重置密码失败，请重新进行重置操作", Toast.LENGTH_LONG)
					.show();
			finish();
		}
		infor = (TextView) v.findViewById(R.id.tv_reget_password_infor);
		et_identifying_code = (EditText) v
				.findViewById(R.id.et_reset_identifying_code);
		et_once_pw = (EditText) v.findViewById(R.id.et_reset_once_password);
		et_twice_pw = (EditText) v.findViewById(R.id.et_reset_twice_password);
		v.findViewById(R.id.b_reset_password_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						identifine_code = et_identifying_code.getText()
								.toString().trim();
						String once_pw = et_once_pw.getText().toString().trim();
						String twice_pw = et_twice_pw.getText().toString()
								.trim();
						// password is taken from the second entry before validation, but it is
						// only sent when both entries match, so either entry would give the same
						// value.
						password = twice_pw;
						// A blank field or mismatched passwords shows one shared error toast and
						// sends nothing.
						if (TextUtils.isEmpty(identifine_code)
								|| TextUtils.isEmpty(once_pw)
								|| TextUtils.isEmpty(twice_pw)
								|| !once_pw.equals(twice_pw)) {
							Toast.makeText(ReSetPasswordActivity.this,
									"信息填写错误，请重新填写", Toast.LENGTH_LONG).show();
						} else {
							reset();
						}
					}
				});
		// This runs once per onCreate, so the code is requested as soon as the screen opens,
		// before the user can press confirm.
		request_identifine_code(phone, "FindPassword");
	}

	@Override
	public EditText getIdentifine_et() {
		return et_identifying_code;
	}

	@Override
	public void dealInfor() {
		// Called through BaseSMSActivity to tell the user which number the code went to.
		infor.setText("验证码已发送到手机" + phone);
	}

	private void reset() {
		HttpExecute reset = new HttpExecute(
				HttpExecute.GET, "https://passport.example/mobile/getPwd.do",
				null, null	);
		reset.execute(ReSetPasswordActivity.this,
				new HttpExecute.ExecuteListener() {
					@Override
					public List<NameValuePair> setNVPParameter() {
						List<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new BasicNameValuePair("id", Utils
								.getUUID(ReSetPasswordActivity.this)));
						pairs.add(new BasicNameValuePair("mobileType", "android"));
						pairs.add(new BasicNameValuePair("password", password));
						pairs.add(new BasicNameValuePair("phone", phone));
						pairs.add(new BasicNameValuePair("sourceId",
									getString(R.string.baike_id)));
						// The sign is computed over the five pairs added so far. capcha is
						// appended afterwards, so it is not in the signed set, and moving these
						// lines would change what is signed.
						pairs.add(new BasicNameValuePair("sign", Utils.getSign(
								"https://passport.example/mobile/getPwd.do",
								pairs)));
						pairs.add(new BasicNameValuePair("capcha",
								identifine_code));
						return pairs;
					}

				}, new LoginProgressListener("正在重置密码，请稍等"),
				new AsyncTaskResultListener<String>() {
					@Override
					public void onAsyncTaskSuccess(String result) {
						JSONObject joj;
						try {
							joj = new JSONObject(result);
							int status = joj.getInt("status");
							// Only status 1 counts as success and closes the screen. Any other
							// value shows the server's msg, and a missing status or msg throws
							// into the catch.
							if (status == 1) {
								Toast.makeText(ReSetPasswordActivity.this,
										"重置成功",
										Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(ReSetPasswordActivity.this,
										joj.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
							// dialog is inherited from BaseSMSActivity, and each outcome,
							// including parse and request failures, dismisses it itself.
							dialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ReSetPasswordActivity.this,
									"密码重置失败，请重新操作", Toast.LENGTH_LONG)
									.show();
							dialog.dismiss();
						}

					}

					@Override
					public void onAsyncTaskFailure(
							Exception e) {
						L.e(tag, e);
						// When showCommonError returns false, the generic reset failure toast is
						// shown.
						boolean flag = Utils.showCommonError(ReSetPasswordActivity.this, e);
						if(!flag){
							Toast.makeText(ReSetPasswordActivity.this, "密码重置失败，请重新操作", Toast.LENGTH_LONG).show();
						}
						dialog.dismiss();
					}

				});

	}

	@Override
	public int setContainerID() {
		return R.layout.reset_password_layout;
	}

	@Override
	public String setTitleName() {
		return "重置密码";
	}
}
