package com.vallavex.guancha.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.vallavex.guancha.errors.ErrorMG;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpToolTest {

	@Test
	public void getUrlsAreBuiltFromThePairs() throws Exception {
		String url = "http://api.welnetro.com/checkExistDoc.do";
		assertEquals(url, Utils.encodeUrl(url, (List<NameValuePair>) null));
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("doc_title", "长城 史"));
		nvps.add(new BasicNameValuePair("page", "1"));
		assertEquals(url + "?doc_title=%E9%95%BF%E5%9F%8E+%E5%8F%B2&page=1", Utils.encodeUrl(url, nvps));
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
			assertEquals("HD_10002", e.error_no);
			assertTrue(Utils.showCommonError(c, e));
		}
		assertFalse(Utils.showCommonError(c, new RuntimeException("x")));
	}
}
