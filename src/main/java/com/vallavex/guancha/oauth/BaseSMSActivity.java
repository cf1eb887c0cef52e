/*
 * Base screen for flows needing an SMS verification code. A signed request asks for the code; on
 * status 1 the send time is stored and a 60-second timer starts. An observer on the SMS provider
 * then reads inbox messages newer than that time, takes the code from the newest one containing a
 * fixed marker text, fills the subclass field, stops the timer and hides the dialog.
 */
package com.vallavex.guancha.oauth;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.view.HDProgressDialog;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSMSActivity extends BaseLayoutActivity {

	protected HDProgressDialog dialog;
	/**
	 * Registered in onCreate and unregistered in onDestroy with this same instance.
	 */
	private SmsContent content;

	/*
	 * 注册短信变化监听
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//监听收到的验证码短信
		content = new SmsContent(new Handler());
		//注册短信变化监听
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
		
		
	}

	/**
	 * onChange runs on the main thread through the Handler made in onCreate, so it can touch views
	 * directly.
	 */
	class SmsContent extends ContentObserver {
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		// 当短信发生变化时执行
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any change under the SMS provider triggers this query of inbox rows dated after the
			// send time, newest first.
			cursor = BaseSMSActivity.this.managedQuery(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "body", "date" }, " date>" + sendSMSRequestTime, new String[0], "date desc");
			if (cursor != null) {
				// 获取信息
				String verifyCode = processResults(cursor);
				// A null or empty result leaves the field, the timer and the dialog untouched.
				if (!TextUtils.isEmpty(verifyCode)) {
					// 填入
					BaseSMSActivity.this.getIdentifine_et().setText(verifyCode);
					L.d(tag, "verify code filled");
					stopTimer();
					BaseSMSActivity.this.dialog.dismiss();

				}
			}
		}
		
		// 处理查询的结果
		// 返回null表示与互动百科无关，其他表示返回的验证码
		private String processResults(Cursor cur) {
			String str = null;
			L.d(tag, cur.getCount());
			// Rows arrive newest first, so the loop stops at the newest body containing the marker
			// text.
			while (cur.moveToNext()) {
				int smsColumn = cur.getColumnIndex("body");
				String body = cur.getString(smsColumn);
				if (body != null && body.contains("互动百科")) {
					String regex = "[^0-9]+";
					// The first split piece is the digits before the first non-digit: a body
					// "123456 ..." gives 123456, while a body starting with a non-digit gives an
					// empty string.
					str = body.split(regex)[0];
					break;
				}
			}
			return str;
		}
		
	}

	private static final String tag = "BaseSMSActivity";

	public abstract EditText getIdentifine_et();

	/**
	 * Counts one-second ticks since startTimer, reset to 0 on each start.
	 */
	private int duration;
	private Handler mHandler = null;
	private Runnable runnable = null;

	/**
	 * The constructor replaces the outer dialog; show runs the subclass hook dealInfor first, and
	 * dismiss is empty, so the dialog stays up until a code arrives, the request errors, the timer
	 * expires or the screen pauses.
	 */
	protected class LoginProgressListener implements AsyncTaskProgressListener {
		public LoginProgressListener(String s) {
			dialog = new HDProgressDialog(BaseSMSActivity.this, s);
		}

		@Override
		public void show() {
			dealInfor();
			dialog.show();
		}

		@Override
		public void dismiss() {

		}

		@Override
		public void setTitle(CharSequence title) {

		}

		@Override
		public void setMessage(CharSequence message) {

		}
	}

	public abstract void dealInfor();

	private long sendSMSRequestTime;//发送短信时的系统时间。与短信监听对应（只有收到的短信 > 发送短信时的系统时间，才进行验证码读取）

	/**
	 * 获取验证码
	 * 
	 * @param capchaType
	 *            captcha type(验证码类型)
	 * @param phone
	 *            电话号码
	 */
	protected void request_identifine_code(final String phone, final String capchaType) {
		HttpExecute he = new HttpExecute(HttpExecute.POST_TEXT, "https://passport.example/mobile/mobilecapcha.do", null, null);
		he
				.execute(this, new HttpExecute.ExecuteListener() {

					@Override
					public List<NameValuePair> setNVPParameter() {
						List<NameValuePair> pamars = new ArrayList<NameValuePair>();
						pamars.add(new BasicNameValuePair("phone", phone));
						pamars.add(new BasicNameValuePair("capchaSource", "Zz"));
						pamars.add(new BasicNameValuePair("capchaType", capchaType));
						String uuid = Utils.getUUID(BaseSMSActivity.this);
						pamars.add(new BasicNameValuePair("id", uuid));
						pamars.add(new BasicNameValuePair("mobileType", "android"));
						pamars.add(new BasicNameValuePair("sourceId", getString(R.string.baike_id)));
						pamars.add(new BasicNameValuePair("privateKey", "YOUR_PRIVATE_KEY"));

						// Keys and values are index-aligned and must match the posted parameters,
						// since the sign is computed from these arrays rather than from the list.
						String[] key = { "capchaSource", "capchaType", "id", "mobileType", "phone", "sourceId",
								"privateKey" };
						String[] value = { "Zz", capchaType, uuid, "android", phone, getString(R.string.baike_id),
								"YOUR_PRIVATE_KEY" };

						pamars.add(new BasicNameValuePair("sign",
								Utils.getSign("https://passport.example/mobile/mobilecapcha.do", key, value)));

						return pamars;
					}
				}, new LoginProgressListener("正在获取验证码，请稍等"), new AsyncTaskResultListener<String>() {

					@Override
					public void onAsyncTaskSuccess(String result) {
						try {
							JSONObject joj = new JSONObject(result);
							int status = joj.getInt("status");

							// On status 1 the code is awaited: the timestamp bounds the inbox
							// query and the timer limits the wait.
							if (status == 1) {
								sendSMSRequestTime = System.currentTimeMillis();
								startTimer();

							} else {
								dialog.dismiss();
								Toast.makeText(BaseSMSActivity.this, joj.getString("msg"), Toast.LENGTH_LONG).show();
								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BaseSMSActivity.this, "验证码获取失败，请重新获取", Toast.LENGTH_LONG).show();
							finish();
						}

					}

					@Override
					public void onAsyncTaskFailure(Exception e) {
						dialog.dismiss();
						L.e(BaseSMSActivity.class.getName(), e);
						// The generic toast appears only when showCommonError returns false; the
						// screen closes either way.
						boolean flag = Utils.showCommonError(BaseSMSActivity.this, e);
						if (!flag) {
							Toast.makeText(BaseSMSActivity.this, "验证码获取失败，请重新获取", Toast.LENGTH_LONG).show();
						}
						finish();

					}
				});

	}

	/**
	 * 设置计时器,一分钟内读取不到验证码就提示发送失败
	 */
	private void startTimer() {
		// The first tick fires one second after start; after 60 increments duration equals 60, so
		// the failure toast comes on the 61st tick, about 61 seconds in.
		duration = 0;
		mHandler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				L.d("录音时间：", duration);
				if (duration == 60) {
					stopTimer();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(BaseSMSActivity.this, "验证码短信发送失败", Toast.LENGTH_LONG).show();
				} else {
					duration++;
					mHandler.postDelayed(this, 1000);
				}

			}
		};
		mHandler.postDelayed(runnable, 1000);

	}

	/**
	 * 关闭计时器
	 */
	private void stopTimer() {
		if (mHandler != null && runnable != null) {
			mHandler.removeCallbacks(runnable);
			// Clearing runnable makes later calls, such as the one from onDestroy after a timeout,
			// do nothing.
			runnable = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing hides the dialog but leaves the timer and the observer running.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(content);
		stopTimer();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
