package com.vallavex.guancha.oauth;

import static com.vallavex.guancha.AppTest.follow;
import static com.vallavex.guancha.AppTest.nextStarted;
import static com.vallavex.guancha.AppTest.openTab;
import static com.vallavex.guancha.AppTest.redirect;
import static com.vallavex.guancha.AppTest.returnResult;
import static com.vallavex.guancha.AppTest.waitUntil;
import static com.vallavex.guancha.oauth.LoginTest.showsUser;
import static com.vallavex.guancha.oauth.LoginTest.toast;
import static com.vallavex.guancha.oauth.LoginTest.type;
import static com.vallavex.guancha.oauth.LoginTest.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.vallavex.guancha.activity.AccountActivity;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	/** The platform's sign-in page (the stand-in signs in at once) sends the user back to the app. */
	static OAuthActivity authorize(String page) throws Exception {
		OAuthActivity oauth = follow(OAuthActivity.class);
		WebView wv = (WebView) oauth.findViewById(R.id.wv_oauth);
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith(page));
		redirect(wv);
		waitUntil(() -> oauth.isFinishing());
		return oauth;
	}

	@Test
	public void signsInWithQqAndNamesTheNewUser() throws Exception {
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		LoginActivity login = LoginTest.login(account);
		login.findViewById(R.id.b_qq_login).performClick();
		returnResult(authorize("https://graph.qq.com/oauth2.0/authorize?client_id=&response_type=token&redirect_uri="), login);
		waitStarted();
		CreateNewUserFromThirdPartyActivity create = follow(CreateNewUserFromThirdPartyActivity.class);
		create.findViewById(R.id.login_button_create_newuser).performClick();
		toast("请填入昵称");
		type(create, R.id.et_create_user_nickname, "观察员小王");
		create.findViewById(R.id.login_button_create_newuser).performClick();
		toast("昵称已被使用");
		String nick = "Q友" + new Random().nextInt(100000);
		type(create, R.id.et_create_user_nickname, nick);
		create.findViewById(R.id.login_button_create_newuser).performClick();
		waitUntil(() -> create.isFinishing());
		returnResult(create, login);
		showsUser(login, account, nick);
	}

	@Test
	public void bindsAndUnbindsAccountsAndSignsInWithAStoredOne() throws Exception {
		AccountActivity account = (AccountActivity) openTab(R.id.b_account);
		ThirdPartyActivity tp = bindings(account);
		assertEquals(Arrays.asList(false, false, false), bound(tp));
		row(tp, 1).findViewById(R.id.b_thirdparty_item_success).performClick();
		returnResult(authorize("https://graph.renren.com/oauth/authorize?"), tp);
		row(tp, 0).findViewById(R.id.b_thirdparty_item_success).performClick();
		returnResult(authorize("https://api.weibo.com/oauth2/authorize?"), tp);
		assertEquals(Arrays.asList(true, true, false), bound(tp));
		row(tp, 1).findViewById(R.id.b_thirdparty_item_failed).performClick();
		toast("解除授权成功");
		assertEquals(Arrays.asList(true, false, false), bound(tp));
		assertEquals(Arrays.asList(true, false, false), bound(bindings(account)));

		// the stored Sina token signs in without the platform's page
		LoginActivity login = LoginTest.login(account);
		login.findViewById(R.id.b_sina_login).performClick();
		waitUntil(() -> login.isFinishing());
		assertNull(nextStarted());
		showsUser(login, account, "百科读者");
	}

	static ThirdPartyActivity bindings(AccountActivity account) {
		account.findViewById(R.id.ll_account_thirdparty).performClick();
		return follow(ThirdPartyActivity.class);
	}

	static View row(ThirdPartyActivity tp, int i) {
		ListView lv = (ListView) tp.findViewById(R.id.lv_thirdparty_list);
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	/** Which rows (Sina, Renren, Tencent) offer to unbind. */
	static List<Boolean> bound(ThirdPartyActivity tp) {
		List<Boolean> b = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			b.add(row(tp, i).findViewById(R.id.b_thirdparty_item_failed).getVisibility() == View.VISIBLE);
		}
		return b;
	}
}
