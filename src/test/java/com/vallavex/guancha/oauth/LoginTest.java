/*
 * Drives the app's login, registration, password-reset and password-change screens end to end
 * under Robolectric, clicking real views and checking toasts, stored globals and the server log.
 * Each test opens the account tab and takes each activity the app starts with follow. It then
 * passes results back down the chain with returnResult, so the account tab finally shows the
 * signed-in nickname. Server-side effects are checked by taking serverLogSize before an action and
 * searching only what serverLog returns after that point. SMS codes are read from that same log by
 * smsCode and delivered through an in-process SMS content provider, which receiveSms installs on
 * first use.
 */
package com.vallavex.guancha.oauth;

import static com.vallavex.guancha.AppTest.fetch;
import static com.vallavex.guancha.AppTest.follow;
import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.nextStarted;
import static com.vallavex.guancha.AppTest.openTab;
import static com.vallavex.guancha.AppTest.returnResult;
import static com.vallavex.guancha.AppTest.serverLog;
import static com.vallavex.guancha.AppTest.serverLogSize;
import static com.vallavex.guancha.AppTest.smsCode;
import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallavex.guancha.activity.AccountActivity;
import com.vallavex.guancha.utils.CommonTool;
import com.welnetro.guancha.R;

import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Sets the whole text in one step rather than key by key, so any text watcher on the field
	 * sees a single change.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void toast(String text) throws Exception {
		// Only the latest toast is compared, so a test expecting the same text twice in a row must
		// reset the toasts in between, as changesThePasswordOverHttpsSigned does.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The account tab's login prompt opens the login screen. */
	static LoginActivity login(AccountActivity account) {
		// The click starts the login screen; follow then returns the activity that the click
		// started.
		account.findViewById(R.id.ll_no_login_infor).performClick();
		return follow(LoginActivity.class);
	}

	/** The account tab, once the login screen has handed back its result, shows the user. */
	static void showsUser(LoginActivity login, AccountActivity account, String nick) throws Exception {
		// The account tab refreshes only after the login screen's result is delivered, so this
		// must come before polling the name field.
		returnResult(login, account);
		TextView name = (TextView) account.findViewById(R.id.tv_account_name);
		waitUntil(() -> nick.equals(name.getText().toString()));
	}

	@Test
	public void logsInWithAPhoneNumberAndItsPassword() throws Exception {
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		LoginActivity login = login(account);
		// Log length before any typing, so the later checks see only requests made by this test.
		long log = serverLogSize();
		// Ten digits, one short of a full number, so the app rejects it locally with
		// error_phone_number.
		type(login, R.id.et_phone_number, "1380013800");
		login.findViewById(R.id.b_next_step).performClick();
		toast(login.getString(R.string.error_phone_number));
		type(login, R.id.et_phone_number, "13800138000");
		// A click toggles the box, and this first click must leave the agreement unchecked for
		// check_agreement to appear. So the box starts checked, and the click at the next step
		// re-checks it.
		login.findViewById(R.id.cb_read_agreement).performClick();
		login.findViewById(R.id.b_next_step).performClick();
		toast(login.getString(R.string.check_agreement));
		// The pause gives any request time to reach the server before the log is read. The
		// assertion shows that neither rejected attempt asked the server whether the number is
		// registered.
		Thread.sleep(500);
		assertFalse(serverLog(log).contains("isExistRegister"));

		login.findViewById(R.id.cb_read_agreement).performClick();
		login.findViewById(R.id.b_next_step).performClick();
		// The password screen is started only once the server has answered the existence check, so
		// the test waits before following it.
		waitStarted();
		PasswordActivity pw = follow(PasswordActivity.class);
		type(pw, R.id.et_password, "guancha12");
		pw.findViewById(R.id.b_password_commit).performClick();
		// The expected toast is the message the server itself returns for a wrong password. It is
		// fetched directly rather than written into the test.
		toast(new JSONObject(fetch("http://passport.example/mobile/login.do?email=13800138000&password=x")).getString("msg"));
		type(pw, R.id.et_password, "guancha123");
		pw.findViewById(R.id.b_password_commit).performClick();
		waitUntil(() -> pw.isFinishing());
		// A successful login stores the user id under the User/userIden global.
		assertEquals("rBA0001", CommonTool.getGlobal("User", "userIden", pw));
		assertTrue(serverLog(log).contains("https://passport.example POST /mobile/login.do"));
		// Results travel back in two hops: the password screen to the login screen here, then the
		// login screen to the account tab in showsUser.
		returnResult(pw, login);
		showsUser(login, account, "观察员小王");
	}

	/** The login screen's next step for a number with no account: the registration screen, kept to end its life. */
	static ActivityController<RegisterActivity> registration(LoginActivity login, String phone) throws Exception {
		// For a number with no account, the next step starts RegisterActivity instead of the
		// password screen.
		type(login, R.id.et_phone_number, phone);
		login.findViewById(R.id.b_next_step).performClick();
		waitStarted();
		// nextStarted takes the intent that waitStarted only peeked at. The test then builds the
		// activity itself, so the controller can later drive its pause, stop and destroy.
		Intent i = nextStarted();
		assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, i).setup();
	}

	/** The SMS with the code the server sent after its log had `from` bytes reaches the phone, and fills the code box. */
	static void receiveCode(RegisterActivity register, String phone, long from) throws Exception {
		// smsCode searches only the log written after from, so from must be recorded before
		// registration() makes the app request the code.
		String code = smsCode(phone, from);
		// The body is the code followed by Chinese text and the mark in brackets. smsMark reads
		// the mark from the app's source, so the message matches whatever word the app checks for.
		receiveSms(code + "是您的注册验证码【" + smsMark() + "】");
		TextView et = (TextView) register.findViewById(R.id.et_register_identifying_code);
		// The app fills the code box itself once its SMS observer reads the inserted message.
		waitUntil(() -> code.equals(et.getText().toString()));
	}

	/**
	 * Both password boxes get the same text, so only the nickname and code can cause a refusal.
	 */
	static void submit(RegisterActivity register, String nick) {
		type(register, R.id.et_register_nickname, nick);
		type(register, R.id.et_register_once_password, "huanying1");
		type(register, R.id.et_register_twice_password, "huanying1");
		register.findViewById(R.id.b_register_ok).performClick();
	}

	@Test
	public void registersANewNumberWithTheCodeFromTheSmsInbox() throws Exception {
		// An eight-digit random suffix after 139 gives an eleven-digit number that is unlikely to
		// be registered, e.g. nextInt 42 gives "13900000042". substring(7) then keeps its last
		// four digits ("0042") for the nickname.
		String phone = String.format("139%08d", new Random().nextInt(100000000));
		String nick = "新人" + phone.substring(7);
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		LoginActivity login = login(account);
		// Recorded before registration() so the SMS code request falls inside the searched part of
		// the log.
		long log = serverLogSize();
		RegisterActivity register = registration(login, phone).get();
		receiveCode(register, phone, log);
		submit(register, nick);
		waitUntil(() -> register.isFinishing());
		assertTrue(serverLog(log).contains("https://passport.example GET /mobile/registerAndLogin.do"));
		// kept as the password's MD5: the number now logs in with it
		assertEquals(1, new JSONObject(fetch("http://passport.example/mobile/login.do?email=" + phone
				+ "&password=097f4256c76d79a1f445c5b0f2fb3559")).getInt("status"));
		// Same two-hop return as the phone login: the registration screen to the login screen,
		// then on to the account tab.
		returnResult(register, login);
		showsUser(login, account, nick);
	}

	@Test
	public void aRefusedRegistrationClosesItsProgressDialog() throws Exception {
		// A different prefix (137) keeps these random numbers apart from those of the other
		// registration tests.
		String phone = String.format("137%08d", new Random().nextInt(100000000));
		long log = serverLogSize();
		RegisterActivity register = registration(login((AccountActivity) openTab(R.id.b_account)), phone).get();
		receiveCode(register, phone, log);
		// This nickname belongs to the existing account used by the phone login test, so the
		// server refuses the registration.
		submit(register, "观察员小王");
		toast("昵称已被使用");
		// After the refusal, the progress dialog shown while submitting must be dismissed, not
		// left on screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noSmsFailureFollowsARegistrationWithTheCodeTypedByHand() throws Exception {
		String phone = String.format("136%08d", new Random().nextInt(100000000));
		long log = serverLogSize();
		ActivityController<RegisterActivity> c = registration(login((AccountActivity) openTab(R.id.b_account)), phone);
		// The code is typed by hand and no SMS is inserted, so the screen's SMS watcher never sees
		// a message.
		type(c.get(), R.id.et_register_identifying_code, smsCode(phone, log));
		submit(c.get(), "新人" + phone.substring(7));
		waitUntil(() -> c.get().isFinishing());
		// Ends the screen's life through its controller, so its onPause, onStop and onDestroy run.
		c.pause().stop().destroy();
		// Advances the clock 61 seconds, so any delayed failure toast would already have been
		// posted.
		idle(61000);
		assertFalse(ShadowToast.showedToast("验证码短信发送失败"));
		// the screen no longer watches the SMS store
		assertTrue(shadowOf(c.get().getContentResolver()).getContentObservers(android.net.Uri.parse("content://sms/")).isEmpty());
	}

	@Test
	public void setsANewPasswordWithAnSmsCodeAfterForgettingIt() throws Exception {
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		LoginActivity login = login(account);
		// A number that already has an account, so the next step opens the password screen.
		type(login, R.id.et_phone_number, "13900139000");
		login.findViewById(R.id.b_next_step).performClick();
		waitStarted();
		PasswordActivity pw = follow(PasswordActivity.class);
		pw.findViewById(R.id.b_password_forget).performClick();
		ReGetPasswordActivity reget = follow(ReGetPasswordActivity.class);
		// Ten digits, rejected locally before anything is sent.
		type(reget, R.id.et_reget_password, "1390013900");
		reget.findViewById(R.id.b_reget_password_next).performClick();
		toast("请正确输入手机号码");
		type(reget, R.id.et_reget_password, "13900139000");
		reget.findViewById(R.id.b_reget_password_next).performClick();
		// smsCode reads the code sent to this number from the log after this length.
		long log = serverLogSize();
		ReSetPasswordActivity reset = follow(ReSetPasswordActivity.class);
		String code = smsCode("13900139000", log);
		// Picks a six-digit code that surely differs from the real one: "000001" if the real code
		// is "000000", otherwise "000000".
		type(reset, R.id.et_reset_identifying_code, code.equals("000000") ? "000001" : "000000");
		type(reset, R.id.et_reset_once_password, "chongzhi2");
		type(reset, R.id.et_reset_twice_password, "chongzhi2");
		reset.findViewById(R.id.b_reset_password_ok).performClick();
		toast("验证码错误");
		type(reset, R.id.et_reset_identifying_code, code);
		reset.findViewById(R.id.b_reset_password_ok).performClick();
		toast("重置成功");
		assertTrue(reset.isFinishing());
		// The log shows the reset went through the getPwd request.
		assertTrue(serverLog(log).contains("https://passport.example GET /mobile/getPwd.do"));

		// The password screen is still open beneath the reset screens, and the new password now
		// logs in there.
		type(pw, R.id.et_password, "chongzhi2");
		pw.findViewById(R.id.b_password_commit).performClick();
		waitUntil(() -> pw.isFinishing());
		returnResult(pw, login);
		showsUser(login, account, "山间行者");
	}

	@Test
	public void logsInWithASiteMailAccountOverHttps() throws Exception {
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		LoginActivity login = login(account);
		login.findViewById(R.id.b_hudong_login).performClick();
		HudongLoginActivity mail = follow(HudongLoginActivity.class);
		// An address whose domain has no dot, rejected locally with the format toast.
		type(mail, R.id.et_hudonglogin_email, "reader@wiki");
		type(mail, R.id.et_hudonglogin_password, "reader12");
		mail.findViewById(R.id.b_hudong_login).performClick();
		toast("邮箱格式不正确，请重新输入");
		type(mail, R.id.et_hudonglogin_email, "reader@wiki.example");
		mail.findViewById(R.id.b_hudong_login).performClick();
		// The expected message is the server's own answer to a wrong password, fetched over https.
		toast(new JSONObject(fetch("https://passport.encyclopedia.example/mobile/login.do?email=x&password=x")).getString("msg"));
		type(mail, R.id.et_hudonglogin_password, "reader123");
		mail.findViewById(R.id.b_hudong_login).performClick();
		waitUntil(() -> mail.isFinishing());
		returnResult(mail, login);
		showsUser(login, account, "百科读者");
	}

	@Test
	public void changesThePasswordOverHttpsSigned() throws Exception {
		// Storing a user id before opening the tab makes it open signed in, which shows the
		// change-password item. The test waits for that item to become visible.
		CommonTool.setGlobal("User", "userIden", "rBA0001", RuntimeEnvironment.getApplication());
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		View item = account.findViewById(R.id.ll_account_change_password);
		waitUntil(() -> item.getVisibility() == View.VISIBLE);
		item.performClick();
		ChangePasswordActivity change = follow(ChangePasswordActivity.class);
		// The two new passwords differ, so the app rejects the form locally.
		change(change, "guancha123", "xinmima3", "xinmima4");
		toast("信息填写不正确，请认真填写");
		// Wrong old password: the server refuses it and its message is shown.
		change(change, "guancha12", "xinmima3", "xinmima3");
		toast("原密码错误");
		change(change, "guancha123", "xinmima3", "xinmima3");
		toast("密码修改成功");
		// Status 1 means a direct login with the new password now succeeds.
		assertEquals(1, new JSONObject(fetch("http://passport.example/mobile/login.do?email=13800138000"
				+ "&password=6cbce36925309659e06760e520bc22fc")).getInt("status"));
		// The next expected toast repeats the previous text, and toast() only compares the latest
		// toast, so the old one is cleared first.
		ShadowToast.reset();
		// Restores the original password, which the phone login test relies on.
		change(change, "xinmima3", "guancha123", "guancha123");
		toast("密码修改成功");
	}

	static void change(ChangePasswordActivity change, String old, String once, String twice) {
		type(change, R.id.et_changepw_oldpw, old);
		type(change, R.id.et_changepw_newpw_once, once);
		type(change, R.id.et_changepw_newpw_twice, twice);
		change.findViewById(R.id.b_changepw_commit).performClick();
	}

	/** What the phone's SMS app does with a message it receives: stores it in content://sms/inbox. */
	/** The word BaseSMSActivity looks for in a message, as its source names it. */
	static String smsMark() throws Exception {
		// Finds the first body.contains("...") call in BaseSMSActivity's source, and group 1 is
		// the quoted word. The path is relative, so the tests must run from the module directory.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("body\\.contains\\(\"([^\"]+)\"\\)")
				.matcher(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
						"src/main/java/com/vallavex/guancha/oauth/BaseSMSActivity.java")), "UTF-8"));
		m.find();
		return m.group(1);
	}

	static void receiveSms(String body) {
		android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Installs the provider under authority "sms" only once per run, the first time a message
		// is delivered.
		if (cr.acquireContentProviderClient("sms") == null) {
			Robolectric.setupContentProvider(SmsInbox.class, "sms");
		}
		android.content.ContentValues cv = new android.content.ContentValues();
		cv.put("body", body);
		cv.put("date", System.currentTimeMillis());
		// The provider's notifyChange for this insert is what wakes any observer watching the SMS
		// store.
		cr.insert(android.net.Uri.parse("content://sms/inbox"), cv);
	}

	/** The phone's SMS store: one table of received messages. */
	public static class SmsInbox extends android.content.ContentProvider {
		private android.database.sqlite.SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) makes an in-memory database that lives only as long as this provider.
			db = android.database.sqlite.SQLiteDatabase.create(null);
			db.execSQL("create table sms (_id integer primary key, body text, date integer)");
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
				String[] args, String order) {
			return db.query("sms", projection, selection, args, null, null, order);
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			long id = db.insert("sms", null, values);
			// Notifies observers of the inserted uri, letting the registration screen react to the
			// new message.
			getContext().getContentResolver().notifyChange(uri, null);
			// Returns the given uri with the new row id appended.
			return android.content.ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			// Updates and deletes change nothing and report zero rows.
			return 0;
		}

		@Override
		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}
	}

	/** Waits until the app, answered by the server, starts an activity (left for follow). */
	public static void waitStarted() throws Exception {
		// peekNextStartedActivity leaves the intent in place, so follow or nextStarted can still
		// take it afterwards.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}
}
