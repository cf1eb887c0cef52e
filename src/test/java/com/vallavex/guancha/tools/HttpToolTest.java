/*
 * Checks the HTTP helpers. Utils.encodeUrl appends form-encoded pairs to a URL. HttpTool.get turns
 * a failed request into an ErrorMG that Utils.showCommonError handles. HttpExecute and
 * SearchObject requests are checked when made again. The keep helper records whatever reaches a
 * listener, results and exceptions alike, so the count and order of callbacks can be asserted.
 */
package com.vallavex.guancha.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.errors.ErrorMG;
import com.vallavex.guancha.search.SearchObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpToolTest {

	@Test
	public void getUrlsAreBuiltFromThePairs() throws Exception {
		String url = "http://api.welnetro.com/checkExistDoc.do";
		// A null pair list leaves the URL unchanged.
		assertEquals(url, Utils.encodeUrl(url, (List<NameValuePair>) null));
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("doc_title", "长城 史"));
		nvps.add(new BasicNameValuePair("page", "1"));
		// Pairs keep their order, the UTF-8 bytes of 长城 are percent-encoded, and the space becomes
		// +, as in form encoding.
		assertEquals(url + "?doc_title=%E9%95%BF%E5%9F%8E+%E5%8F%B2&page=1", Utils.encodeUrl(url, nvps));
		// When the URL already carries a query, the pairs follow it after &.
		assertEquals(url + "?a=1&doc_title=%E9%95%BF%E5%9F%8E+%E5%8F%B2&page=1",
				Utils.encodeUrl(url + "?a=1", nvps));
	}

	@Test
	public void failedRequestsBecomeTheAppsErrors() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(HttpTool.get(c, new HttpGet("http://api.wiki-app.example/mobile/toutiaoIndex.do?time=0"))
				.contains("\"status\""));
		try {
			HttpTool.get(c, new HttpGet("http://api.wiki-app.example/no/such/page.do"));
			fail();
		} catch (ErrorMG e) {
			// A missing page raises ErrorMG with code HD_10002, and showCommonError returns true
			// for it; for any other exception it returns false.
			assertEquals("HD_10002", e.error_no);
			assertTrue(Utils.showCommonError(c, e));
		}
		assertFalse(Utils.showCommonError(c, new RuntimeException("x")));
	}

	/** A listener that keeps what reaches it. */
	static <T> AsyncTaskResultListener<T> keep(final List<Object> got) {
		return new AsyncTaskResultListener<T>() {
			@Override
			public void onAsyncTaskSuccess(T result) {
				got.add(result);
			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				got.add(e);
			}
		};
	}

	@Test
	public void aRequestMadeAgainStartsAfreshWithItsOwnParameters() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// a GET run twice on one instance asks with its pairs once each time
		final List<Object> got = new ArrayList<Object>();
		// The server log's size is taken first so that only requests made by this test are
		// counted.
		long log = AppTest.serverLogSize();
		HttpExecute he = new HttpExecute(0, "http://api.welnetro.com/checkExistDoc.do", null, null);
		// The log check below expects this exact query twice, so a second run must not add its
		// pairs to those of the first.
		HttpExecute.ExecuteListener pairs = () -> new ArrayList<NameValuePair>(Arrays.asList(
				new BasicNameValuePair("action", "checkExistDoc"), new BasicNameValuePair("doc_title", "长城")));
		for (int n = 1; n <= 2; n++) {
			he.execute(c, pairs, null, HttpToolTest.<String>keep(got));
			// A copy of n is needed because the lambda can capture only effectively final locals.
			final int runs = n;
			AppTest.waitUntil(() -> got.size() == runs);
			assertEquals(1, new JSONObject((String) got.get(n - 1)).getInt("status"));
		}
		// Splitting with limit -1 keeps trailing empty strings, so the number of pieces minus one
		// counts exactly how often the request line appears.
		assertEquals(2, AppTest.serverLog(log).split("GET /checkExistDoc.do\\?action=checkExistDoc&doc_title=%E9%95%BF%E5%9F%8E HTTP", -1).length - 1);

		// a search asked again while the first still runs replaces it
		final List<Object> first = new ArrayList<Object>(), second = new ArrayList<Object>();
		SearchObject so = new SearchObject();
		so.request(c, null, HttpToolTest.<List<SearchObject>>keep(first), "长");
		// The second request on the same SearchObject starts before the first answers, and only
		// the second listener is expected to hear back, with 黑洞 first.
		so.request(c, null, HttpToolTest.<List<SearchObject>>keep(second), "黑");
		AppTest.waitUntil(() -> second.size() == 1);
		assertEquals("黑洞", ((List<SearchObject>) second.get(0)).get(0).keyword);
		// A further second lets any late answer for 长 arrive, yet the first listener must still
		// have received nothing, neither a result nor an error.
		AppTest.idle(1000);
		assertEquals(new ArrayList<Object>(), first);
	}
}
