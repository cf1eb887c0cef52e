/*
 * Runs an implicit-grant OAuth login inside an embedded WebView for one of four platforms chosen
 * by the caller's extras, and returns the outcome as the activity result. onCreate reads the
 * extras, builds the authorize URL and loads it. The WebViewClient passes each started or
 * redirected URL to dealToken. dealToken waits for a URL matching callback_uri, parses its
 * fragment, and then, per platform, either stores the record at once or first fetches a user id
 * over HTTP. Every completed path ends in oauthSuccess or oauthFailed, which address an Intent to
 * the caller's class name and finish.
 */
package com.vallavex.guancha.oauth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.sqlite.DBManager;
import com.vallavex.guancha.tools.KeyAndValueParameters;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.view.HDProgressDialog;
import com.welnetro.guancha.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: OAuthActivity
 * <p>
 *
 * 本类意在封装OAuth授权和验证用户。。
 * <p>
 *
 * 4个平台的OAuth授权专用Activity
 * <p>
 *
 * 
 */
@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class OAuthActivity extends BaseLayoutActivity {
    
	/**tag*/
	private static final String tag="OAuthActivity";
	
	/**调取本类的Activity**/
	private String activityClassName;
	/**调用哪个平台**/
	private int platform;
	/**授权平台名称**/
	private String name;
	/**申请的AppId**/
	private String client_id;
	/**接口的类型**/
	private String response_type;
	/**回调URL**/
	private String redirect_uri;
	/**显示方式**/
	private String display;
	/**授权接口URL**/
	private String oauth_uri;
	/**回调后URL**/
	private String callback_uri;
	/**授权UR**/
	private String oauth_url;
	/**授权范围**/
	private String scope;
	
	// Optional; added to the authorize query only when non-empty.
	private String x_renew;
	/**用户在平台的ID**/
	private String uid;
	/**授权口令**/
	private String access_token;
	/**过期时间**/
	private String expires_in;
	/**授权时间。。毫秒**/
	private long authorize_time;
	
	// Filled from the callback fragment; the TENCENT_AGREEMENT branch uses it as the uid.
	private String openid;
	
	private WebView wv;
	private ProgressBar pb;
	
	// Set once the callback URL is parsed and never reset, so a URL reported by both onPageStarted
	// and shouldOverrideUrlLoading is parsed and stored only once.
	private boolean isLoaded;
	// Guards the one-time jump to qq_confirm_url in dealToken.
	private boolean isDo = false;
	
	// Message code posted by onReceivedError; handler then swaps the progress bar for the error
	// layout.
	private static final int LOAD_ERROR = 0x00;
	private LinearLayout receivederror_layout;
	private ImageButton refresh;
	
	// Replaced by every new LoginProgressListener; onPause and onDestroy dismiss whichever is
	// current if it is showing.
	private HDProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		L.out(tag, tag);
		
		Intent intent = getIntent();
		if(intent == null){
			Toast.makeText(this, "", Toast.LENGTH_LONG).show();
			finish();
		}
		
		isLoaded = false;
		
		Bundle bundle = intent.getExtras();
		// The caller's class name, resolved with Class.forName to build the result Intent; if it
		// cannot be loaded, the result paths only print the stack trace.
		activityClassName = bundle.getString("class");
		platform = bundle.getInt("platform");
		name = bundle.getString("name");
		client_id = bundle.getString("client_id");
		response_type = bundle.getString("response_type");
		redirect_uri = bundle.getString("redirect_uri");
		display = bundle.getString("display");
		oauth_uri = bundle.getString("oauth_uri");
		callback_uri = bundle.getString("callback_uri");
		scope = bundle.getString("scope");
		x_renew = bundle.getString("x_renew");
		
		// Title-bar back returns oauth_infor false with goback true, which sets this exit apart
		// from oauthFailed, where goback is false.
		titlebar.setButtonLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Class<?> currentClass = Class.forName(activityClassName);
					Intent intent = new Intent(OAuthActivity.this, currentClass);
					intent.putExtra("oauth_infor", false);
					intent.putExtra("goback", true);
					OAuthActivity.this.setResult(RESULT_OK, intent);
					OAuthActivity.this.finish();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		
		receivederror_layout = (LinearLayout) v
				.findViewById(R.id.ll_oauth_receivederror);
		refresh = (ImageButton) v.findViewById(R.id.ib_oauth_refresh);

		// Retry after a load error: hide the error layout, show the bar again, then stop, clear
		// the cache and reload the current page.
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				receivederror_layout.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				wv.clearView();
				wv.stopLoading();
				wv.clearCache(true);
				wv.reload();
			}
		});
		// The listeners read pb and wv when they run, not when they are set, so looking them up
		// here is early enough.
		pb = (ProgressBar) v.findViewById(R.id.pb_oauth);
		wv = (WebView) v.findViewById(R.id.wv_oauth);
		
		setWebView(wv);
		
		// Example: with the RENREN_AGREEMENT extras (x_renew "true", scope "publish_feed") the
		// query carries six pairs; the other platforms send only the first four. redirect_uri
		// arrives already URL-encoded from OAuthUtils.
		KeyAndValueParameters parameters = new KeyAndValueParameters();
		parameters.add("client_id", client_id);
		parameters.add("response_type", response_type);
		parameters.add("redirect_uri", redirect_uri);
		parameters.add("display", display);
		if(!TextUtils.isEmpty(x_renew))
			parameters.add("x_renew", x_renew);
		if(!TextUtils.isEmpty(scope))
			parameters.add("scope", scope);
		oauth_url = Utils.encodeUrl(oauth_uri, parameters);
		
		// Together with LOAD_NO_CACHE in setWebView, this makes the login page load fresh rather
		// than from an earlier session's cache.
		clearWebViewDB();
		wv.loadUrl(oauth_url);
	}
	
	private void clearWebViewDB(){
		if(wv!=null)
			wv.clearCache(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(dialog!=null&&dialog.isShowing())
			dialog.dismiss();
	}
	
	// Configures the WebView so that every navigation stays in this view and each URL reaches
	// dealToken.
	public void setWebView(WebView webview){
		webview.getSettings().setJavaScriptEnabled(true);  
		webview.getSettings().setLoadsImagesAutomatically(true);  
		webview.getSettings().setPluginsEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		/**设置WebView的客户端,防止打开系统浏览器*/
		webview.setWebViewClient(new WebViewClient(){
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        super.onReceivedError(view, errorCode, description, failingUrl);
		        //错误处理
		        handler.sendEmptyMessage(LOAD_ERROR);
		    }
			/**含access_token的URL交给dealToken处理，其余在本WebView内打开*/
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("#access_token"))
					dealToken(url);
				else{
					view.loadUrl(url);
				}
				// True in both branches, so the URL is never handed to another app; the in-view
				// load triggers onPageStarted and thus dealToken again.
				return true;
			}
			/**开始加载页面前拿到access_token*/
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start is checked too, so a callback URL is caught even when it does
				// not pass through shouldOverrideUrlLoading.
				dealToken(url);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			//SSL证书错误时取消加载
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
			    handler.cancel();
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Hides the bar once progress passes 90 of 100 rather than waiting for exact
				// completion.
				if (progress > 90) {
					pb.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		wv.clearCache(true);
		super.onDestroy();
		if(dialog!=null&&dialog.isShowing())
			dialog.dismiss();
	}
	
	// Sends oauth_infor false and goback false with RESULT_OK, so a caller tells failure from
	// success by oauth_infor rather than by the result code.
	private void oauthFailed(){
		try {
			Class<?> currentClass = Class.forName(activityClassName);
			Intent intent = new Intent(OAuthActivity.this, currentClass);
			intent.putExtra("oauth_infor", false);
			intent.putExtra("goback", false);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// Packs the fields dealToken gathered into a ThirdPartyObject with authorize_state 1 and
	// authorize_time as a decimal string of milliseconds. It is called only after uid,
	// access_token, expires_in and authorize_time are set.
	private void oauthSuccess(){
		try {
			ThirdPartyObject tpo = new ThirdPartyObject();
			tpo.id = platform;
			tpo.name = name;
			tpo.uid = uid;
			tpo.authorize_time = String.valueOf(authorize_time);
			tpo.access_token = access_token;
			tpo.access_token_life = expires_in;
			tpo.authorize_state = 1;
			Class<?> currentClass = Class.forName(activityClassName);
			Intent intent = new Intent(OAuthActivity.this, currentClass);
			intent.putExtra("oauth_infor", true);
			intent.putExtra("thirdpartyobject", tpo);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// Counts URLs containing qq_show_url; since both WebView callbacks feed dealToken, one page
	// can be counted more than once.
	private int qq_show_url_num = 0;

	/**URL与回调地址一致，且回调地址后紧跟路径、查询或片段的分隔符*/
	private boolean isCallbackUrl(String url){
		if(TextUtils.isEmpty(callback_uri) || url == null || !url.startsWith(callback_uri))
			return false;
		int len = callback_uri.length();
		if(url.length() == len)
			return true;
		// If callback_uri itself ends with a separator, any continuation is accepted.
		char last = callback_uri.charAt(len - 1);
		if(last == '/' || last == '?' || last == '&' || last == '#')
			return true;
		char next = url.charAt(len);
		return next == '/' || next == '?' || next == '#'
				|| (next == '&' && callback_uri.indexOf('?') >= 0);
	}

	// Order matters: the show-page count and one-time jump come first, then the early exits on
	// denial URLs, then the single callback parse, then the per-platform completion.
	private void dealToken(String url){
		String qq_show_url = "http://openapi.qzone.qq.com/oauth/show";
		String qq_confirm_url = "http://openapi.qzone.qq.com/oauth/show?which=Login&display=mobile&which=ConfirmPage&display=mobile&client_id=YOUR_QQ_CLIENT_ID&response_type=token&redirect_uri=http%3A%2F%2Fpassport.portal.example%2FqzoneLogin.do%3Fmethod%3Dcallback&display=mobile&src=1";
		String rr_infor = "http://graph.renren.com/oauth/login_success.html#error=login_denied&error_description=The+end-user+denied+logon.";
		if(url.contains(qq_show_url)){
			qq_show_url_num++;
		}
		// QQ授权页多次出现时直接跳到确认页
		if(!isDo&&qq_show_url_num>=3){
			wv.loadUrl(qq_confirm_url);
			isDo = true;
			
		}else{
			// These denial URLs finish without setResult, so the caller gets the default canceled
			// result.
			if (url.contains("error_code=21330") || url.equals(rr_infor)) {
				OAuthActivity.this.finish();
			}

			if(!isLoaded&&isCallbackUrl(url)){
				isLoaded = true;
				// Only the part before '#' is logged, which keeps the token out of the log.
				L.d(tag, "" + url.split("#")[0]);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// 没有片段（如拒绝授权时错误放在查询串里）即授权失败
			if(url.split("#").length < 2){
				oauthFailed();
				return;
			}
			// Takes the text after the first '#', splits it on '&' and each pair on the first '='
			// only; a pair without '=' gets a null value. Example:
			// "access_token=abc&expires_in=3600&uid=42" sets access_token "abc", expires_in "3600"
			// and uid "42". Values stay URL-encoded as received.
			String [] parameters=url.split("#")[1].split("&");
			for(int i = 0; i < parameters.length ; i++){
				String[] nvp = new String[2];
				String[] n = parameters[i].split("=", 2);
				for(int j = 0; j < n.length ;j++){
					nvp[j] = n[j];}
				NameValuePair n_v = new BasicNameValuePair(nvp[0], nvp[1]);
				nvps.add(n_v);
				
				if(nvp[0].equals("access_token")){
					access_token = nvp[1];
					
					L.d("access_token ", "***");
				}
				else if(nvp[0].equals("expires_in")){
					expires_in = nvp[1];
					L.d("expires_in ", expires_in);
				}
				else if(nvp[0].equals("uid")){
					uid = nvp[1];
				}
				else if(nvp[0].equals("scope")){
					scope = nvp[1];
				}
				else if(nvp[0].equals("openid")){
					openid = nvp[1];
				}
				
			}
			
			if(!TextUtils.isEmpty(access_token)){
				// The WebView is hidden so the login page is not shown while the result is stored
				// or fetched.
				wv.setVisibility(View.GONE);
				switch (platform) {
				
					// uid must come from the fragment; expires_in goes through Long.valueOf, so it
					// has to be a decimal number in every branch that stores.
					case OAuthUtils.SINA_AGREEMENT:
						if(TextUtils.isEmpty(uid)){
							oauthFailed();
						}else{
							authorize_time = System.currentTimeMillis();
							//授权结果存入数据库
							if (DBManager.getInstance(this).insertThirdParty(OAuthUtils.SINA_AGREEMENT, name, uid, authorize_time, access_token, Long.valueOf(expires_in), 1)) {
								oauthSuccess();
							}else
								oauthFailed();
						}
						break;
					// uid is filled from the openid in the reply to the "me" request, which
					// carries the access_token.
					case OAuthUtils.QQ_AGREEMENT:
						//补充Uid
						new HttpExecute(HttpExecute.POST_TEXT, "https://graph.qq.com/oauth2.0/me", null, null).execute(this, new HttpExecute.ExecuteListener() {
							@Override
							public List<NameValuePair> setNVPParameter() {
								List<NameValuePair> params_qq = new ArrayList<NameValuePair>();
								params_qq.add(new BasicNameValuePair("access_token", access_token));
								return params_qq;
							}
						}, new LoginProgressListener(), new AsyncTaskResultListener<String>() {

							@Override
							public void onAsyncTaskSuccess(String result) {
								L.d(tag, "" + result);
								if(result.startsWith("callback")){
									// The reply is a "callback( {...} );" wrapper; stripping the
									// word, parentheses and semicolon and trimming leaves the bare
									// JSON object, e.g. "callback( {\"openid\":\"X\"} );" becomes
									// {"openid":"X"}.
									String s = result.replace("callback", "").replace("(", "").replace(")", "").replace(";", "");
									try {
										JSONObject json = new JSONObject(s.trim());
										uid = json.getString("openid");
										L.d(tag, "" + uid);
									} catch (JSONException e) {
										e.printStackTrace();
										oauthFailed();
									}
									authorize_time = System.currentTimeMillis();
									if (DBManager.getInstance(OAuthActivity.this).insertThirdParty(OAuthUtils.QQ_AGREEMENT, name, uid, authorize_time, access_token, Long.valueOf(expires_in), 1))
										oauthSuccess();
									else
										oauthFailed();
								}else
									oauthFailed();
							}

							@Override
							public void onAsyncTaskFailure(Exception error) {
								oauthFailed();
							}

						});
						break;
					// uid is fetched with users.getInfo instead of read from the fragment.
					case OAuthUtils.RENREN_AGREEMENT:
						//补充Uid
						new HttpExecute(HttpExecute.POST_TEXT, "https://api.renren.com/restserver.do", null, null).execute(this, new HttpExecute.ExecuteListener() {
							@Override
							public List<NameValuePair> setNVPParameter() {
							List<NameValuePair> params_rr = new ArrayList<NameValuePair>();

							// access_token 先decode一下
							try {
								// The fragment value is still URL-encoded from the parse above;
								// decoding rewrites the field itself, so the decoded token is also
								// the one stored and returned.
								access_token = URLDecoder.decode(access_token, "UTF-8");
								params_rr.add(new BasicNameValuePair("access_token", access_token));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							params_rr.add(new BasicNameValuePair("format", "JSON"));
							params_rr.add(new BasicNameValuePair("method", "users.getInfo"));
							params_rr.add(new BasicNameValuePair("", "1.0"));
							// 签名需在最后面执行
							String sig = Utils.getRR_sig(params_rr, "");

							// The signature covers the pairs added so far and is appended last, so
							// it never signs itself.
							params_rr.add(new BasicNameValuePair("", sig));
							
							
							return params_rr;
						}
					}, new LoginProgressListener(), new AsyncTaskResultListener<String>() {
						
						@Override
						public void onAsyncTaskSuccess(String result) {
							L.d(tag, "" + result);
							if(result.contains("uid")){
								try {
									
									// The reply is read as an array of user objects; uid ends up
									// as the uid of the last element.
									JSONArray jay = new JSONArray(result);
									for(int i=0; i<jay.length();i++){
										
										JSONObject json = jay.getJSONObject(i);
										
										System.out.println(json);
										if(json!=null){
											uid = json.getString("uid");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								authorize_time = System.currentTimeMillis();
								if (DBManager.getInstance(OAuthActivity.this).insertThirdParty(
										OAuthUtils.RENREN_AGREEMENT, name, uid, authorize_time, access_token,
										Long.valueOf(expires_in), 1)) {
									oauthSuccess();
								} else {
									oauthFailed();
								}
								
							}else{
								oauthFailed();
							}
						}
						
						@Override
						public void onAsyncTaskFailure(Exception error) {
							// A common error message is shown before failing, unlike the other
							// HTTP branch, which fails silently.
							Utils.showCommonError(OAuthActivity.this, error);
							oauthFailed();
						}
						
					});
						break;
					// The fragment's openid serves as uid, so no extra request is needed.
					case OAuthUtils.TENCENT_AGREEMENT:
						uid = openid;
						L.d(tag, "access_token: ***");
						if(TextUtils.isEmpty(uid)){
							oauthFailed();
						}else{
							authorize_time = System.currentTimeMillis();
							//授权结果存入数据库
							if (DBManager.getInstance(this).insertThirdParty(OAuthUtils.TENCENT_AGREEMENT, name, uid, authorize_time, access_token, Long.valueOf(expires_in), 1)) {
								oauthSuccess();
							}else
								oauthFailed();
						}
						break;
					default:
						break;
				}
			}
		}
		}
	  
	}
	
	// Adapts HDProgressDialog to the progress callbacks used by HttpExecute; title and message
	// updates are ignored, so the fixed text set here stays.
	private class LoginProgressListener implements AsyncTaskProgressListener {

		public LoginProgressListener() {
			dialog = new HDProgressDialog(OAuthActivity.this, 
					"正在进行授权，并获取该平台用户信息，请耐心等候");
		}

		@Override
		public void setTitle(CharSequence title) {}

		@Override
		public void setMessage(CharSequence message) {}

		@Override
		public void show() {
			dialog.show();
		}

		@Override
		public void dismiss() {
			dialog.dismiss();
		}
		
	}
	
	// The hardware back key finishes without setResult, unlike title-bar back, which returns
	// goback true.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	// Created with the activity on the main thread, so LOAD_ERROR is handled there, where the
	// views may be touched.
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_ERROR:
				pb.setVisibility(View.GONE);
				receivederror_layout.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	
	// Layout holding wv_oauth, pb_oauth and the error views looked up in onCreate.
	@Override
	public int setContainerID() {
		return R.layout.webviewforoauth;
	}

	@Override
	public String setTitleName() {
		return "";
	}
	
}
