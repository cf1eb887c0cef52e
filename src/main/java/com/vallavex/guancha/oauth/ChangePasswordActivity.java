/*
 * Change-password screen in the level-2 frame. A commit tap trims three fields, rejects any empty
 * one or unequal new entries, then sends a signed request with the device id, user identifier and
 * both passwords. The server's msg is shown for any parsed status, and the screen stays open
 * afterwards.
 */
package com.vallavex.guancha.oauth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class ChangePasswordActivity extends BaseLayoutActivity {

	private static final String tag = "ChangePasswordActivity";
	private HDProgressDialog dialog;

	private EditText et_old;
	private EditText once;

	private EditText twice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, tag);
		
		// Setting the listener before the fields below are assigned works because the handler
		// reads them only on a tap, after onCreate has finished.
		v.findViewById(R.id.b_changepw_commit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String old_input = et_old.getText().toString().trim();
				String once_input = once.getText().toString().trim();
				String twice_input = twice.getText().toString().trim();
				// For example, old "a" with new entries "b" and "c" fails the equality check and
				// shows the toast; nothing is sent.
				if (TextUtils.isEmpty(old_input) || TextUtils.isEmpty(once_input) || TextUtils.isEmpty(twice_input)
						|| !once_input.equals(twice_input)) {
					Toast.makeText(ChangePasswordActivity.this, "信息填写不正确，请认真填写", Toast.LENGTH_LONG).show();
					
				} else {
					// The new password goes first, matching the changePassword parameter order.
					changePassword(once_input, old_input);
				}
			}
		});
		
		
		et_old = (EditText) v.findViewById(R.id.et_changepw_oldpw);
		once = (EditText) v.findViewById(R.id.et_changepw_newpw_once);
		twice = (EditText) v.findViewById(R.id.et_changepw_newpw_twice);
	}

	private void changePassword(final String newPassport, final String oldPassport) {
		HttpExecute he = new HttpExecute(HttpExecute.GET, "https://passport.example/mobile/modifyPassword.do", null, null);
		he.execute(this, new HttpExecute.ExecuteListener() {

			@Override
			public List<NameValuePair> setNVPParameter() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("id", Utils.getUUID(ChangePasswordActivity.this)));
				pairs.add(new BasicNameValuePair("mobileType", "android"));// android
				pairs.add(new BasicNameValuePair("newPassport", newPassport));
				// Both copies carry the same value, since the two entries were already checked
				// equal.
				pairs.add(new BasicNameValuePair("newPassport2", newPassport));
				pairs.add(new BasicNameValuePair("oldPassport", oldPassport));
				pairs.add(new BasicNameValuePair("sourceId", getString(R.string.baike_id)));
				// The identifier comes from the global "User" store under the key userIden.
				pairs.add(new BasicNameValuePair("userIden", CommonTool.getGlobal("User", "userIden", ChangePasswordActivity.this)));
				
				// The sign is computed over the pairs added so far, so it must stay the last one
				// added; any pair appended after it would be sent unsigned.
				pairs.add(new BasicNameValuePair("sign", Utils.getSign("https://passport.example/mobile/modifyPassword.do", pairs)));
				
				return pairs;
			}
		}, new LoginProgressListener(),new AsyncTaskResultListener<String>() {

			@Override
			public void onAsyncTaskSuccess(String result) {
				try {
					JSONObject joj = new JSONObject(result);
					int status = joj.getInt("status");

					// Both branches toast the server's msg; a success leaves the fields filled and
					// the screen open.
					if (status == 1) {
						//TODO:重置密码成功后是否要重新登录，让用户再填用户名和新密码
						Toast.makeText(ChangePasswordActivity.this, joj.getString("msg"), Toast.LENGTH_LONG).show();
						

					} else {
						Toast.makeText(ChangePasswordActivity.this, joj.getString("msg"), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					// Reached when the reply isn't JSON or lacks status or msg.
					e.printStackTrace();
					Toast.makeText(ChangePasswordActivity.this, "密码重置失败，请重新操作", Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				L.e(ChangePasswordActivity.class.getName(), e);
				// The generic toast is shown only when showCommonError returns false.
				boolean flag = Utils.showCommonError(ChangePasswordActivity.this, e);
				if (!flag) {
					Toast.makeText(ChangePasswordActivity.this, "密码重置失败，请重新操作", Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	@Override
	public int setContainerID() {
		return R.layout.changepassword_layout;
	}

	@Override
	public String setTitleName() {
		return "修改密码";
	}

	/**
	 * Each request builds a new listener whose constructor replaces the dialog field; here show
	 * and dismiss track the request, unlike the SMS base class, whose dismiss is empty.
	 */
	private class LoginProgressListener implements AsyncTaskProgressListener {

		public LoginProgressListener() {
			dialog = new HDProgressDialog(ChangePasswordActivity.this, "正在修改密码，请稍等");
		}

		@Override
		public void show() {
			dialog.show();
		}

		@Override
		public void dismiss() {
			dialog.dismiss();
		}

		@Override
		public void setTitle(CharSequence title) {
			
		}

		@Override
		public void setMessage(CharSequence message) {
			
		}
	}
}
