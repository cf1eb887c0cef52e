/*
 * Runs the app's HTTP requests through one lazily built pooled Apache HttpClient, or for multipart
 * uploads through a fresh commons-httpclient instance per call. Every path first checks
 * connectivity, adds the logged-in user's cookie when one is stored, and reads the whole response
 * body as bytes or UTF-8 text. Transport IOExceptions are wrapped as the network ErrorMG with the
 * original exception kept as the cause. HTTPS sockets come from a nested factory that performs the
 * TLS handshake and host-name check itself.
 */
package com.vallavex.guancha.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vallavex.guancha.errors.ErrorMG;
import com.vallavex.guancha.utils.CommonTool;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具类：每个方法都执行调用方传入的请求对象，调用方可随时 abort。
 * 无网络或连接出错抛 HD_10006，非 200 或返回为空抛 HD_10002。
 */
public class HttpTool {

	/**
	 * Milliseconds; used for the connect, pool-wait and read timeouts alike.
	 */
	private static final int TIMEOUT = 10000;

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Built on first use and reused for the rest of the process.
	 */
	private static HttpClient httpClient;

	/**
	 * 共用的客户端（连接池，10 秒超时）
	 */
	public static synchronized HttpClient getHttpClient(Context context) {
		// The method is synchronized, which makes the null check and creation atomic, so
		// concurrent first calls still build a single client.
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
			PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", new TlsSocketFactory()).build());
			// At most 20 open connections overall and 10 per host route; further requests wait up
			// to TIMEOUT for a free connection.
			cm.setMaxTotal(20);
			cm.setDefaultMaxPerRoute(10);
			httpClient = HttpClientBuilder.create().setConnectionManager(cm)
					.setDefaultRequestConfig(config).build();
		}
		return httpClient;
	}

	public static String get(Context context, HttpGet httpGet) throws ErrorMG {
		// Decodes the body as UTF-8 whatever charset the server declares.
		return new String(execute(context, httpGet), UTF_8);
	}

	public static Bitmap getBitmap(Context context, HttpGet httpGet) throws ErrorMG {
		byte[] data = execute(context, httpGet);
		// decodeByteArray returns null for bytes that are not an image, and this is reported with
		// the same error as an empty body.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			throw ErrorMG.throwError(context, "HD_10002");
		}
		return bitmap;
	}

	/**
	 * 表单提交（UTF-8）
	 */
	public static String post_text(Context context, List<NameValuePair> nvps, HttpPost httpPost)
			throws ErrorMG {
		// Replaces any entity already set on httpPost.
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, Consts.UTF_8));
		return new String(execute(context, httpPost), UTF_8);
	}

	/**
	 * 上传图片，文件表单名为 pic
	 */
	public static String post_file(Context context, List<NameValuePair> nvps, String file,
			HttpPost httpPost) throws Exception {
		// Only the URI of httpPost is used; its headers and entity are not sent.
		return post_with_postMethod(context, file, "pic", nvps,
				new PostMethod(httpPost.getURI().toString()));
	}

	/**
	 * 文件表单 partName 加每个参数一个文本表单（UTF-8）
	 */
	public static String post_with_postMethod(Context context, String file, String partName,
			List<NameValuePair> nvps, PostMethod postMethod) throws Exception {
		// Fails fast with the no-network error before building parts or opening a connection.
		checkNetWork(context);
		// Slot 0 holds the file and the parameters follow in list order, so two parameters give
		// three parts.
		Part[] parts = new Part[nvps.size() + 1];
		parts[0] = new FilePart(partName, new File(file));
		for (int i = 0; i < nvps.size(); i++) {
			parts[i + 1] = new StringPart(nvps.get(i).getName(), nvps.get(i).getValue(), "UTF-8");
		}
		postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
		String cookie = getCookie(context);
		if (cookie != null) {
			postMethod.setRequestHeader("Cookie", cookie);
		}
		// Each upload gets a new client with its own connection manager; the pooled client is not
		// used here.
		org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);
		client.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT);
		try {
			if (client.executeMethod(postMethod) != HttpStatus.SC_OK) {
				throw ErrorMG.throwError(context, "HD_10002");
			}
			byte[] data = postMethod.getResponseBody();
			if (data == null || data.length == 0) {
				throw ErrorMG.throwError(context, "HD_10002");
			}
			return new String(data, UTF_8);
		} catch (IOException e) {
			// IOExceptions from the exchange, such as timeouts, become the network error with the
			// cause kept.
			throw networkError(context, e);
		} finally {
			// Runs on both success and failure, so the connection goes back to this client's
			// manager.
			postMethod.releaseConnection();
		}
	}

	/**
	 * 与 post_with_postMethod 相同，发往 httpPost 的地址
	 */
	public static String post_with_contentBody(Context context, String file, String partName,
			List<NameValuePair> nvps, HttpPost httpPost) throws Exception {
		// Builds a PostMethod from the HttpPost's URI only; unlike post_file, it lets the caller
		// choose the file part name.
		return post_with_postMethod(context, file, partName, nvps,
				new PostMethod(httpPost.getURI().toString()));
	}

	/**
	 * https：SSLContexts.createDefault()（JVM 的信任库）加主机名校验。
	 * 不用 SSLConnectionSocketFactory：android-all 里同包的旧类会让它初始化失败。
	 */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		private final SSLSocketFactory factory = SSLContexts.createDefault().getSocketFactory();
		private final HostnameVerifier verifier = new DefaultHostnameVerifier();

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			// Returns a plain unconnected socket; TLS is added only after connectSocket has
			// connected it.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			// Reuses the socket supplied by the connection manager when there is one.
			Socket socket = sock != null ? sock : createSocket(context);
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is what the certificate is later checked
			// against.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// With autoClose true, closing the SSL socket also closes the underlying TCP socket.
			SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
			// The handshake is forced here so the session and peer certificates exist before
			// verification.
			ssl.startHandshake();
			if (!verifier.verify(target, ssl.getSession())) {
				// Closed before throwing, so a socket with a mismatched certificate is never
				// handed back to the pool.
				ssl.close();
				throw new SSLPeerUnverifiedException("Host name '" + target + "' does not match the certificate");
			}
			return ssl;
		}
	}

	/**
	 * Shared path for get, getBitmap and post_text: network check, cookie, execution on the pooled
	 * client, then the whole entity read into memory.
	 */
	private static byte[] execute(Context context, HttpUriRequest request) throws ErrorMG {
		checkNetWork(context);
		String cookie = getCookie(context);
		if (cookie != null) {
			// setHeader replaces any Cookie header the caller already set.
			request.setHeader("Cookie", cookie);
		}
		try {
			HttpResponse response = getHttpClient(context).execute(request);
			try {
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
						|| response.getEntity() == null) {
					throw ErrorMG.throwError(context, "HD_10002");
				}
				byte[] data = EntityUtils.toByteArray(response.getEntity());
				if (data == null || data.length == 0) {
					throw ErrorMG.throwError(context, "HD_10002");
				}
				return data;
			} finally {
				// Always consumes the entity, after an error or after a full read, so the pooled
				// connection is released; without this the limit of 10 per route would be used up.
				EntityUtils.consumeQuietly(response.getEntity());
			}
		} catch (IOException e) {
			throw networkError(context, e);
		}
	}

	private static void checkNetWork(Context context) throws ErrorMG {
		if (!CommonTool.checkNetWorkStatus(context)) {
			throw ErrorMG.throwError(context, "HD_10006");
		}
	}

	private static ErrorMG networkError(Context context, IOException e) {
		// Uses the same code as the no-connectivity case, with the IOException attached as the
		// cause for logging.
		ErrorMG error = ErrorMG.throwError(context, "HD_10006");
		error.initCause(e);
		return error;
	}

	/**
	 * 登录时保存的 cookie（User/hduser），没有登录时为 null
	 */
	private static String getCookie(Context context) {
		// Read on every request, so a login or logout takes effect on the next call without
		// rebuilding the client.
		String hduser = CommonTool.getGlobal("User", "hduser", context);
		return hduser == null ? null : "hduser=" + hduser;
	}
}
