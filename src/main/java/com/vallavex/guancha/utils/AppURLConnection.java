/*
 * Sends HTTP GET requests and gzip-compressed POST requests through the Apache HttpClient. The
 * isCmwap field decides whether requests go straight to the server or through a fixed HTTP proxy.
 * connectToURL and post both read that field, so setCmwap must be called before them to take
 * effect. connectToURL returns the response body, or null when any step throws. connectPostToURL
 * compresses its parameters with getData and passes the bytes to post. Every request builds a new
 * client, so no connection state is kept between calls.
 */
package com.vallavex.guancha.utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AppURLConnection {

	/**
	 * Not read anywhere in this class.
	 */
	private static final String URL_CONNECTION = "AppURLConnection";
	private boolean isCmwap = false;

	/**
	 * @return the isCmwap
	 */
	public boolean isCmwap() {
		return isCmwap;
	}

	/**
	 * @param isCmwap
	 *            the isCmwap to set
	 */
	public void setCmwap(boolean isCmwap) {
		this.isCmwap = isCmwap;
	}

	/**
	 * params is appended to url as it stands, so it must bring its own separators. Any exception
	 * in either branch is swallowed and leaves the result null.
	 */
	public String connectToURL(String url, String params) {
		String httpResponse = null;

		if (!isCmwap()) {
			try {

				String requestURL = url + params + "&at="
						+ System.currentTimeMillis();
				// HttpGet builds a java.net.URI, which rejects a raw space with an exception. The
				// catch would then turn that into a null result.
				requestURL = requestURL.replaceAll(" ", "%20");
				HttpGet http = new HttpGet(requestURL);

				HttpParams httpParameters = new BasicHttpParams();
				// Connecting and each socket read may each take up to 10000 ms before an exception
				// ends the request.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						10000);
				HttpConnectionParams.setSoTimeout(httpParameters,
						10000);
				HttpClient client = new DefaultHttpClient(httpParameters);

				HttpResponse httpRes = client.execute(http);

				HttpEntity entity = httpRes.getEntity();

				httpResponse = EntityUtils.toString(entity);
			} catch (Exception e) {
			}
		} else {
			try {
				String requestURL = url + params;
				HttpHost proxy = new HttpHost("10.0.0.172",
						80, HttpHost.DEFAULT_SCHEME_NAME);

				// When target stays null, the client takes the host from the absolute request URI.
				HttpHost target = null;
				if (requestURL.startsWith("http://app")) {
					target = new HttpHost("appserver.example", 80,
							HttpHost.DEFAULT_SCHEME_NAME);
					requestURL = requestURL.replaceAll(" ", "%20");

					// Strips the fixed host so the request line carries only the path and query.
					// The host goes to execute as target instead.
					requestURL = requestURL.replaceFirst(
							"http://appserver.example", "");

				}

				HttpGet http = new HttpGet(requestURL);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						10000);
				HttpConnectionParams.setSoTimeout(httpParameters,
						10000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				// Routes every request of this client through the fixed proxy host on port 80.
				client.getParams().setParameter("http.route.default-proxy",
						proxy);

				HttpResponse httpRes = client.execute(target, http);

				HttpEntity entity = httpRes.getEntity();

				httpResponse = EntityUtils.toString(entity);
			} catch (Exception e) {

			}
		}
		return httpResponse;

	}

	/**
	 * The reply from post is not read here, and the result is an empty string in every case.
	 */
	public String connectPostToURL(String pathUrl, String params) {

		byte[] data = getData(params);

		post(data, pathUrl);

		return "";
	}

	/**
	 * Compresses the platform-default bytes of params into one gzip stream. If params is null,
	 * getBytes throws and the catch runs. Closing zos then still writes a complete gzip stream
	 * with empty content.
	 */
	public byte[] getData(String params) {
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		GZIPOutputStream zos = null;

		DataOutputStream dataOutputStream = new DataOutputStream(
				arrayOutputStream);

		try {

			zos = new GZIPOutputStream(new BufferedOutputStream(
					dataOutputStream));
			zos.write(params.getBytes());
		} catch (Exception e) {

		} finally {
			if (zos != null)
				try {
					// Closing writes the gzip trailer and flushes the buffer. The bytes must be
					// read after this, or the stream would be cut short.
					zos.close();
				} catch (IOException e) {

				}
		}

		byte[] bsResult = arrayOutputStream.toByteArray();

		return bsResult;

	}

	public boolean post(byte[] data, String url) {

		// The body is sent exactly as given, and the header asks the server for a gzip reply.
		ByteArrayEntity arrayEntity = new ByteArrayEntity(data);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(arrayEntity);
		httpPost.setHeader("Accept-Encoding", "gzip");

		// Unlike connectToURL, this client sets no timeouts.
		DefaultHttpClient client = new DefaultHttpClient();

		if (isCmwap) {
			String requestURL = url;

			HttpHost proxy = new HttpHost("10.0.0.172",
					80, HttpHost.DEFAULT_SCHEME_NAME);

			HttpHost target = null;

			if (requestURL.startsWith("http://app")) {
				target = new HttpHost("appserver.example", 80,
						HttpHost.DEFAULT_SCHEME_NAME);
				requestURL = requestURL.replaceAll(" ", "%20");

				requestURL = requestURL.replaceFirst(
						"http://appserver.example", "");

			}

			// Uses the same proxy route as connectToURL.
			client.getParams().setParameter("http.route.default-proxy",
					proxy);

			try {
				HttpResponse httpRes = client.execute(target, httpPost);
				httpRes.getStatusLine().getStatusCode();
			} catch (Exception e) {

			}

		} else {
			try {

				HttpResponse httpRes = client.execute(httpPost);
				httpRes.getStatusLine().getStatusCode();
			} catch (Exception e) {

			}
		}

		return false;

	}

}
