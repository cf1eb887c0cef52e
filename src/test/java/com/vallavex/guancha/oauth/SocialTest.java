/*
 * Exercises third-party sign-in, account binding, unbinding and sharing. Each flow has
 * OAuthActivity load a platform's sign-in page, then drives the web view client so the app
 * receives the redirect that carries the token. authorize does that round trip and returns the
 * finished activity for returnResult. bindings, row and bound read the binding list.
 * shareObservation and sendWithPicture open the share dialog from an observation page and send.
 * AppTest.newDBManager runs before each test.
 */
package com.vallavex.guancha.oauth;

import static com.vallavex.guancha.AppTest.follow;
import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.loadPage;
import static com.vallavex.guancha.AppTest.nextStarted;
import static com.vallavex.guancha.AppTest.openTab;
import static com.vallavex.guancha.AppTest.redirect;
import static com.vallavex.guancha.AppTest.returnResult;
import static com.vallavex.guancha.AppTest.serverLog;
import static com.vallavex.guancha.AppTest.serverLogSize;
import static com.vallavex.guancha.AppTest.waitUntil;
import static com.vallavex.guancha.oauth.LoginTest.showsUser;
import static com.vallavex.guancha.oauth.LoginTest.toast;
import static com.vallavex.guancha.oauth.LoginTest.type;
import static com.vallavex.guancha.oauth.LoginTest.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.activity.AccountActivity;
import com.vallavex.guancha.guancha.GuanchaInfoActivity;
import com.vallavex.guancha.sqlite.DBManager;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.view.ShareChooseDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetro.guancha.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Before
	public void newDBManager() throws Exception {
		AppTest.newDBManager();
	}

	/**
	 * The platform's sign-in page (the stand-in signs in its seeded user at once, or the account
	 * the user gives it) sends the user back to the app.
	 */
	static OAuthActivity authorize(String page, String... account) throws Exception {
		// authorize is called right after the click that starts the sign-in screen.
		OAuthActivity oauth = follow(OAuthActivity.class);
		WebView wv = (WebView) oauth.findViewById(R.id.wv_oauth);
		// On failure, the message shows the URL that was actually loaded.
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith(page));
		// Each given account is requested through the app's client with &account= added to the
		// current page. With no accounts, the page's own user signs in.
		for (String a : account) {
			shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, shadowOf(wv).getLastLoadedUrl() + "&account=" + a);
		}
		redirect(wv);
		// The redirect ends the sign-in screen, so the test waits for it to finish before
		// returning it.
		waitUntil(() -> oauth.isFinishing());
		return oauth;
	}

	@Test
	public void signsInWithQqAndNamesTheNewUser() throws Exception {
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		LoginActivity login = LoginTest.login(account);
		login.findViewById(R.id.b_qq_login).performClick();
		// A fixed 14-character prefix and 18 zero-padded digits make a 32-character id.
		// substring(24) keeps the last 8 digits for a nickname no earlier run is likely to have
		// used.
		String qq = String.format("51A2B3C4D5E6F7%018d", Math.abs(new Random().nextLong()) % 1000000000000000000L);
		returnResult(authorize("https://graph.qq.com/oauth2.0/authorize?client_id=&response_type=token&redirect_uri=", qq), login);
		waitStarted();
		CreateNewUserFromThirdPartyActivity create = follow(CreateNewUserFromThirdPartyActivity.class);
		create.findViewById(R.id.login_button_create_newuser).performClick();
		// An empty nickname is rejected locally.
		toast("请填入昵称");
		type(create, R.id.et_create_user_nickname, "观察员小王");
		create.findViewById(R.id.login_button_create_newuser).performClick();
		// A nickname that is already taken is refused by the server.
		toast("昵称已被使用");
		String nick = "Q友" + qq.substring(24);
		type(create, R.id.et_create_user_nickname, nick);
		// Recorded after the two refusals, so the search below sees only the accepted request.
		long log = serverLogSize();
		create.findViewById(R.id.login_button_create_newuser).performClick();
		waitUntil(() -> create.isFinishing());
		assertTrue(serverLog(log).contains("https://passport.service.example GET /mobile/connectRegisterAndLogin.do"));
		returnResult(create, login);
		showsUser(login, account, nick);
	}

	@Test
	public void bindsAndUnbindsAccountsAndSignsInWithAStoredOne() throws Exception {
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		ThirdPartyActivity tp = bindings(account);
		// No row starts bound, and each row's success button starts that platform's authorisation.
		assertEquals(Arrays.asList(false, false, false), bound(tp));
		row(tp, 1).findViewById(R.id.b_thirdparty_item_success).performClick();
		returnResult(authorize("https://graph.renren.com/oauth/authorize?"), tp);
		row(tp, 0).findViewById(R.id.b_thirdparty_item_success).performClick();
		returnResult(authorize("https://api.weibo.com/oauth2/authorize?"), tp);
		assertEquals(Arrays.asList(true, true, false), bound(tp));
		row(tp, 1).findViewById(R.id.b_thirdparty_item_failed).performClick();
		toast("解除授权成功");
		assertEquals(Arrays.asList(true, false, false), bound(tp));
		// Reopening the list shows the same state, so the unbinding was stored, not just shown.
		assertEquals(Arrays.asList(true, false, false), bound(bindings(account)));

		// the stored Sina token signs in without the platform's page
		LoginActivity login = LoginTest.login(account);
		login.findViewById(R.id.b_sina_login).performClick();
		waitUntil(() -> login.isFinishing());
		// Nothing was started, so no sign-in page was shown.
		assertNull(nextStarted());
		showsUser(login, account, "百科读者");
	}

	@Test
	public void aRefusedSignInFailsAndAPaddedTokenIsKeptWhole() throws Exception {
		ThirdPartyActivity tp = bindings((AccountActivity) openTab(R.id.b_account));
		row(tp, 0).findViewById(R.id.b_thirdparty_item_success).performClick();
		OAuthActivity oauth = follow(OAuthActivity.class);
		WebView wv = (WebView) oauth.findViewById(R.id.wv_oauth);
		// The added deny parameter makes the page refuse the sign-in.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, shadowOf(wv).getLastLoadedUrl() + "&deny=1");
		// the engine starts the callback page, its error in the query
		shadowOf(wv).getWebViewClient().onPageStarted(wv, redirect(wv), null);
		returnResult(oauth, tp);
		toast("授权未成功，请重新授权");
		assertEquals(Arrays.asList(false, false, false), bound(tp));

		row(tp, 0).findViewById(R.id.b_thirdparty_item_success).performClick();
		OAuthActivity again = follow(OAuthActivity.class);
		// The token is the text between access_token= and the next &. The test checks that its
		// trailing == survives into the stored row for row 0.
		String token = redirect((WebView) again.findViewById(R.id.wv_oauth)).split("access_token=")[1].split("&")[0];
		assertTrue(token, token.endsWith("=="));
		assertEquals(token, DBManager.getInstance(tp).isThirdPartyExist(0).access_token);
	}

	/** An observation's share button, then a platform's button in the dialog that it opens. */
	static ShareActivity shareObservation(int platformButton) throws Exception {
		// The share flow runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GuanchaInfoActivity g = Robolectric.buildActivity(GuanchaInfoActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), GuanchaInfoActivity.class).putExtra("guancha_id", 1012)).setup().get();
		loadPage((WebView) g.findViewById(R.id.webview_guancha_view));
		g.findViewById(R.id.imgbtn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(platformButton).performClick();
		return follow(ShareActivity.class);
	}

	/** Authorises the share on the platform's page, waits for the preview's picture and sends; returns the server's log of the sending. */
	static String sendWithPicture(ShareActivity share, String authorizePage) throws Exception {
		// Sharing first asks for authorisation, then confirms with a toast.
		returnResult(authorize(authorizePage), share);
		toast("授权成功，请您分享");
		// the preview has loaded the observation's picture into the image caches
		waitUntil(() -> ImageLoader.getInstance().getDiscCache().get(share.getIntent().getStringExtra("pic_path")).exists());
		// Recorded after authorisation, so the returned log holds only the sending.
		long log = serverLogSize();
		share.findViewById(R.id.b_share_commit).performClick();
		waitUntil(() -> share.isFinishing());
		toast("分享成功");
		return serverLog(log);
	}

	@Test
	public void sharesTextAndTheCachedPictureAfterAuthorising() throws Exception {
		ShareActivity share = shareObservation(R.id.button_share_sina);
		String text = ((TextView) share.findViewById(R.id.et_share_text)).getText().toString();
		assertTrue(text, text.endsWith("\nhttp://guancha.vallavex.com/m/articles/1012.html"));
		assertTrue(share.getIntent().getStringExtra("pic_path").startsWith("http"));
		assertTrue(sendWithPicture(share, "https://api.weibo.com/oauth2/authorize?").contains("upload.api.weibo.com POST /2/statuses/upload.json"));
	}

	@Test
	public void sharesToTencentWeiboWithThePicturesWebAddress() throws Exception {
		ShareActivity share = shareObservation(R.id.button_share_tencent);
		assertTrue(sendWithPicture(share, "https://open.t.qq.com/cgi-bin/oauth2/authorize?").contains("open.t.qq.com POST /api/t/add_pic_url"));
	}

	@Test
	public void aLinkThatLeavesNoRoomForTheTextIsDropped() throws Exception {
		// A long percent-encoded link is passed, and the share text then holds only the summary,
		// with no link.
		String title = "中华人民共和国国家图书馆", summary = "国家总书库，位于北京。";
		Activity host = Robolectric.setupActivity(Activity.class);
		new ShareChooseDialog(host, null, summary, "\nhttp://www.vallavex.com/wiki/" + URLEncoder.encode(title, "UTF-8"),
				"", "doc", title, "TEXT", null).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_share_sina).performClick();
		assertEquals(summary, ((TextView) follow(ShareActivity.class).findViewById(R.id.et_share_text)).getText().toString());
	}

	@Test
	public void editingTheShareTextKeepsTheCursorWhereTheUserTypes() throws Exception {
		EditText et = (EditText) shareObservation(R.id.button_share_renren).findViewById(R.id.et_share_text);
		// With the cursor at 2, inserting one character at 2 must move the cursor to 3.
		et.setSelection(2);
		et.getText().insert(2, "新");
		assertEquals(3, et.getSelectionStart());
		assertEquals('新', et.getText().charAt(2));
	}

	@Test
	public void anExpiredTokenIsAskedForAgainAndLeavingThePageSignsNobodyIn() throws Exception {
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		// Stores a row-0 token timed two days back, so signing in must ask the platform again
		// rather than use it.
		DBManager.getInstance(account).insertThirdParty(0, "", "2000001",
				System.currentTimeMillis() - 2 * 86400000L, "tk2000001.0", 86400, 1);
		LoginActivity login = LoginTest.login(account);
		login.findViewById(R.id.b_sina_login).performClick();
		OAuthActivity oauth = follow(OAuthActivity.class);
		// Leaving the sign-in page with its back button returns without a token.
		oauth.findViewById(R.id.imagebutton_nav_back).performClick();
		returnResult(oauth, login);
		idle(1000);
		// The login screen stays open and no user id is stored.
		assertFalse(login.isFinishing());
		assertNull(CommonTool.getGlobal("User", "userIden", login));
	}

	static ThirdPartyActivity bindings(AccountActivity account) {
		account.findViewById(R.id.ll_account_thirdparty).performClick();
		return follow(ThirdPartyActivity.class);
	}

	static View row(ThirdPartyActivity tp, int i) {
		ListView lv = (ListView) tp.findViewById(R.id.lv_thirdparty_list);
		// Lays out the list's rows so getChildAt can return them by position.
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	/** Which rows (Sina, Renren, Tencent) offer to unbind. */
	static List<Boolean> bound(ThirdPartyActivity tp) {
		// One entry per row: true when that row's unbind button is visible.
		List<Boolean> b = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			b.add(row(tp, i).findViewById(R.id.b_thirdparty_item_failed).getVisibility() == View.VISIBLE);
		}
		return b;
	}
}
