package com.vallavex.guancha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TabHost;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part in tests: runs the main looper while the app's background work (real threads
 * talking to the replacement server) finishes, and starts the activities the app asks for.
 */
public final class AppTest {

	private AppTest() {
	}

	/** Lets the main looper's clock run for ms milliseconds. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until cond holds (15 s at most). */
	public static void waitUntil(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(cond.call())) {
				return;
			}
			Thread.sleep(20);
			idle(50);
		}
		fail("timed out waiting");
	}

	/** The intent of the next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the app asked for last, checking its class, as the system would. */
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent i = nextStarted();
		assertNotNull("no activity was started", i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	private static final Map<ActivityGroup, Map<String, ActivityController<? extends Activity>>> TABS = new WeakHashMap<>();

	/**
	 * The real TabHost starts each tab's activity inside the group (LocalActivityManager) and shows
	 * its window in the tab content; Robolectric's TabHost only records the current tab, so the host
	 * does that part here. Returns the current tab's activity.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public static Activity currentTab(final ActivityGroup group) {
		TabHost th = find(group.getWindow().getDecorView(), TabHost.class);
		TabHost.TabSpec spec = shadowOf(th).getCurrentTabSpec();
		Map<String, ActivityController<? extends Activity>> tabs = TABS.get(group);
		if (tabs == null) {
			TABS.put(group, tabs = new HashMap<>());
			// from now on a tab change starts the tab's activity at once, as it does on a device
			th.setOnTabChangedListener(tag -> currentTab(group));
		}
		ActivityController<? extends Activity> c = tabs.get(spec.getTag());
		Activity current = group.getCurrentActivity();
		if (c != null && c.get() == current) {
			return current;
		}
		for (ActivityController<? extends Activity> other : tabs.values()) {
			if (other.get() == current) {
				other.pause();
			}
		}
		if (c == null) {
			Intent i = shadowOf(spec).getContentAsIntent();
			try {
				c = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			tabs.put(spec.getTag(), c.create().start().postCreate(null));
		}
		c.resume();
		FrameLayout content = th.getTabContentView();
		View decor = c.get().getWindow().getDecorView();
		for (int i = 0; i < content.getChildCount(); i++) {
			content.getChildAt(i).setVisibility(View.GONE);
		}
		if (decor.getParent() == null) {
			content.addView(decor, new FrameLayout.LayoutParams(-1, -1));
		}
		decor.setVisibility(View.VISIBLE);
		shadowOf(group).setCurrentActivity(c.get());
		idle(100);
		return c.get();
	}

	/** Opens the main screen, taps a button of its left menu and returns the tab it then shows. */
	public static Activity openTab(int menuButton) {
		ActivityGroup main = Robolectric.buildActivity(com.vallavex.guancha.activity.MainActivityGroup.class).setup().get();
		main.getWindow().getDecorView().findViewById(menuButton).performClick();
		return currentTab(main);
	}

	/** What the system does when an activity started for a result has finished: hands the result back. */
	public static void returnResult(Activity finished, Activity starter) {
		assertTrue("not finished", finished.isFinishing());
		shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	private static final java.io.File SERVER_LOG = new java.io.File("target/server/server.log");

	/** The size of the replacement server's log now, to look for what it writes after. */
	public static long serverLogSize() {
		return SERVER_LOG.length();
	}

	/** What the replacement server has written to its log after it had `from` bytes. */
	public static String serverLog(long from) throws Exception {
		byte[] log = java.nio.file.Files.readAllBytes(SERVER_LOG.toPath());
		return new String(log, (int) from, log.length - (int) from, "UTF-8");
	}

	/** The SMS code the server sent to phone after its log had `from` bytes (it logs each one), once the app has the answer. */
	public static String smsCode(String phone, long from) throws Exception {
		Pattern p = Pattern.compile("SMS code for " + phone + " \\(\\w+\\): (\\d+)");
		String[] code = new String[1];
		waitUntil(() -> {
			Matcher m = p.matcher(serverLog(from));
			return m.find() && (code[0] = m.group(1)) != null;
		});
		// the app has the server's answer before the message reaches the phone
		waitUntil(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		return code[0];
	}

	/** The first shown view of the given type in v's tree. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The body of a GET from the replacement server. */
	public static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			return sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
		}
	}

	/**
	 * What a browser engine does when the URL a WebView was last asked to load answers with a
	 * redirect (a sign-in page sending the user back to the app): offers the target to the
	 * WebViewClient. Returns the target.
	 */
	public static String redirect(WebView wv) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(shadowOf(wv).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String target = c.getHeaderField("Location");
		if (!shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, target)) {
			wv.loadUrl(target);
		}
		return target;
	}

	/**
	 * What a browser engine does with the app's pages and Robolectric's WebView does not: fetches the
	 * URL the WebView was last asked to load, tells its WebViewClient the page started and finished,
	 * and between the two runs the page's script calls of the app's bridges (name.method('text')).
	 * Returns the page.
	 */
	public static String loadPage(WebView wv) throws Exception {
		String url = shadowOf(wv).getLastLoadedUrl();
		String html = fetch(url);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onPageStarted(wv, url, null);
		Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(html);
		while (script.find()) {
			Matcher call = Pattern.compile("(\\w+)\\.(\\w+)\\('([^']*)'\\)").matcher(script.group(1));
			while (call.find()) {
				callBridge(wv, call.group(1), call.group(2), call.group(3));
			}
		}
		client.onPageFinished(wv, url);
		return html;
	}

	/**
	 * What the engine does when the page calls name.method('arg') (a script line, or a tap on an
	 * element with that onclick): for an app that targets SDK 17 or later, only a method marked
	 * {@code @JavascriptInterface} is reachable.
	 */
	public static void callBridge(WebView wv, String name, String method, String arg) throws Exception {
		Object bridge = shadowOf(wv).getJavascriptInterface(name);
		if (bridge != null && bridge.getClass().getMethod(method, String.class).isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
			java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class);
			m.setAccessible(true);
			m.invoke(bridge, arg);
		}
	}

	/**
	 * Robolectric gives each test a new application but keeps statics: DBManager's single instance
	 * would go on using the previous test's context and so its database.
	 */
	public static void newDBManager() throws Exception {
		java.lang.reflect.Field f = com.vallavex.guancha.sqlite.DBManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}
}
