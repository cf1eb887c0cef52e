/*
 * Shows the account and settings screen. It switches between a logged-out and a logged-in layout
 * based on a stored user identifier, fetches and caches the user's profile, and handles logout,
 * portrait changes, version checks and two stored preference switches. Each request goes through
 * HttpExecute with a new AccountProgressListener, whose constructor replaces the shared dialog
 * field; the result callbacks then dismiss that field. A portrait change runs through a chain of
 * activity results: a camera or gallery pick, then a crop that returns with code 102, then
 * compression to a cache file and upload. A confirmed upgrade puts the download details into
 * static ApkUpdateInfo fields and then starts UpdateService.
 */
package com.vallavex.guancha.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.model.ApkUpdateInfo;
import com.vallavex.guancha.oauth.AboutActivity;
import com.vallavex.guancha.oauth.ChangePasswordActivity;
import com.vallavex.guancha.oauth.GOWebPlatformActivity;
import com.vallavex.guancha.oauth.HelpActivity;
import com.vallavex.guancha.oauth.LoginActivity;
import com.vallavex.guancha.oauth.ThirdPartyActivity;
import com.vallavex.guancha.service.UpdateService;
import com.vallavex.guancha.tools.BitmapTool;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.utils.FileTool;
import com.vallavex.guancha.view.HDPortraitMakeDialog;
import com.vallavex.guancha.view.HDProgressDialog;
import com.vallavex.guancha.view.UpgradeDialog;
import com.welnetro.guancha.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseFragmentActivity implements View.OnClickListener{
	private ImageButton goback;
	/**
	 * Progress dialog shared by every request. It is replaced each time an AccountProgressListener
	 * is constructed, and the result callbacks close it, not the listener's own dismiss.
	 */
	private HDProgressDialog dialog;
	
	private LinearLayout no_login,login_success,password,thirdparty,guide,web,response,about,checkversion;
	private TextView name;
	private ImageView v,bian,ping,biao,head_pic,iv_new_version;
	private View password_xian;
	private Button logout;
	/**
	 * In-memory copy of the current profile. onResume compares user_iden with the stored
	 * identifier to decide whether the screen must be rebuilt.
	 */
	private String user_iden,user_nick,user_gender,user_icon,user_pic_url;
	private CheckBox cbPushMessage;//推送消息
	private CheckBox cbListAutoLoadMore;//自动加载更多开关
	
	private static final String tag = "AccountActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, "AccountActivity");
		setContentView(R.layout.account_layout);
		
		// init must run first, because no_login_ui, getInforSuccess and the checkbox code below
		// use the views it binds.
		init();
		user_iden = CommonTool.getGlobal("User", "userIden", this);
		// With a stored identifier but no cached nickname, the profile is fetched. The logged-out
		// layout stays visible until a successful reply calls getInforSuccess.
		if (!TextUtils.isEmpty(user_iden)) {
			user_nick = CommonTool.getGlobal("userinfor", "nick", this);
			if (TextUtils.isEmpty(user_nick)) {//没有昵称
				no_login_ui();
				getUserInfor(user_iden);
			}else {
				// The cached profile values in the "userinfor" store are the ones written by an
				// earlier successful getUserInfor.
				user_gender = CommonTool.getGlobal("userinfor", "gender", this);
				user_icon = CommonTool.getGlobal("userinfor", "icon", this);
				user_pic_url = CommonTool.getGlobal("userinfor", "picurl", this);
				getInforSuccess();
			}
		}else {
			//未登录
			no_login_ui();
		}
		
		//是否推送离线消息
		String pmValue = CommonTool.getGlobal("CONFIG", "is_push_message", this);
		// Only a stored value other than "1" unchecks the box. A missing value counts as enabled,
		// so "0" gives unchecked while null or "1" gives checked.
		if (pmValue != null && !"1".equals(pmValue)) {
			cbPushMessage.setChecked(false);
		}else {
			cbPushMessage.setChecked(true);
		}
		
		// The listener is attached after the initial setChecked, so restoring the state above does
		// not fire it and send a stop or resume to the push service.
		cbPushMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					//恢复消息推送功能
					JPushInterface.resumePush(getApplicationContext());
					// The stored flag follows the push service state, so the next onCreate
					// restores the same checkbox state.
					CommonTool.setGlobal("CONFIG", "is_push_message", "1", buttonView.getContext());
				}else {
					//停止消息推送功能
					JPushInterface.stopPush(getApplicationContext());
					CommonTool.setGlobal("CONFIG", "is_push_message", "0", buttonView.getContext());
				}
			}
		});
		
		//是否自动加载更多
		String isAutoLoadMoreValue = CommonTool.getGlobal("CONFIG", "LOAD_MORE_MODE", this);
		// Same default rule as for push: an absent value means auto-load is on.
		if (isAutoLoadMoreValue != null && !"1".equals(isAutoLoadMoreValue)) {
			cbListAutoLoadMore.setChecked(false);
		}else {
			cbListAutoLoadMore.setChecked(true);
		}
		
		cbListAutoLoadMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Only the stored flag changes here; nothing else on this screen reacts to it.
					CommonTool.setGlobal("CONFIG", "LOAD_MORE_MODE", "1", buttonView.getContext());
				}else {
					CommonTool.setGlobal("CONFIG", "LOAD_MORE_MODE", "0", buttonView.getContext());
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Compares the stored identifier with the one this activity last used. If both are empty,
		// nothing changed. If exactly one is empty, it changed. If both are set, it changed only
		// when they differ: for example, user_iden "a" and stored "b" rebuild the screen for "b".
		boolean ischanged = false;
		L.d(tag, "onResume");
		String currentUser = CommonTool.getGlobal("User", "userIden", this);
		L.d(tag, new StringBuilder().append(currentUser).toString());
		L.d(tag, new StringBuilder().append(user_iden).toString());
		if (TextUtils.isEmpty(currentUser) && TextUtils.isEmpty(user_iden)) {
			ischanged = false;
		}else if (TextUtils.isEmpty(currentUser) && !TextUtils.isEmpty(user_iden)) {
			ischanged = true;
		}else if (!TextUtils.isEmpty(currentUser) && TextUtils.isEmpty(user_iden)) {
			ischanged = true;
		}else if (!TextUtils.isEmpty(currentUser) && !TextUtils.isEmpty(user_iden)) {
			if (currentUser.equals(user_iden)) {
				ischanged = false;
			}else {
				ischanged = true;
			}
		}
		if (ischanged) {
			if (TextUtils.isEmpty(currentUser)) {
				no_login_ui();
			}else {
				// Shows the logged-out layout while the new user's profile loads. It records the
				// new identifier so the next resume sees no change.
				no_login_ui();
				user_iden = currentUser;
				getUserInfor(currentUser);
			}
		}
		
	}
	
	private void init() {
		goback = ((ImageButton)findViewById(R.id.b_account_goback));
		//未登录
		no_login = ((LinearLayout)findViewById(R.id.ll_no_login_infor));
		//登录后
		login_success = ((LinearLayout)findViewById(R.id.ll_login_success_infor));
		name = ((TextView)findViewById(R.id.tv_account_name));
		v = ((ImageView)findViewById(R.id.iv_account_v));
		bian = ((ImageView)findViewById(R.id.iv_account_bian));
		ping = ((ImageView)findViewById(R.id.iv_account_ping));
		biao = ((ImageView)findViewById(R.id.iv_account_biao));
		head_pic = ((ImageView)findViewById(R.id.iv_account_head_pic));
		password = ((LinearLayout)findViewById(R.id.ll_account_change_password));
		thirdparty = ((LinearLayout)findViewById(R.id.ll_account_thirdparty));
		guide = ((LinearLayout)findViewById(R.id.ll_account_guide));
		web = ((LinearLayout)findViewById(R.id.ll_account_web));
		response = ((LinearLayout)findViewById(R.id.ll_account_response));
		about = ((LinearLayout)findViewById(R.id.ll_account_about));
		password_xian = findViewById(R.id.v_password_xian);
		logout = ((Button)findViewById(R.id.b_logout));
		
		checkversion = ((LinearLayout)findViewById(R.id.ll_check_version));
		iv_new_version = ((ImageView)findViewById(R.id.iv_new_version));
		
		cbPushMessage = (CheckBox)findViewById(R.id.checkboxPushMessage);
		cbListAutoLoadMore = (CheckBox)findViewById(R.id.checkboxListAutoLoadMore);
		
		// The new-version marker appears only when the "version" store holds "true". The upgrade
		// dialog buttons in checkVersion write that flag.
		String ishavenew = CommonTool.getGlobal("version", "new", this);
		if (!TextUtils.isEmpty(ishavenew) && ishavenew.equals("true")) {
			iv_new_version.setVisibility(View.VISIBLE);
		}else {
			iv_new_version.setVisibility(View.GONE);
		}
		
		// Every clickable view routes to onClick below, which dispatches on the view id.
		goback.setOnClickListener(this);
		no_login.setOnClickListener(this);
		head_pic.setOnClickListener(this);
		login_success.setOnClickListener(this);
		password.setOnClickListener(this);
		thirdparty.setOnClickListener(this);
		guide.setOnClickListener(this);
		web.setOnClickListener(this);
		response.setOnClickListener(this);
		about.setOnClickListener(this);
		logout.setOnClickListener(this);
		checkversion.setOnClickListener(this);
	}

	/**
	 * Hides the profile block together with the password entry, its divider and the logout button,
	 * so no account action is offered while logged out.
	 */
	private void no_login_ui() {
		login_success.setVisibility(View.GONE);
		password.setVisibility(View.GONE);
		password_xian.setVisibility(View.GONE);
		logout.setVisibility(View.GONE);
		no_login.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Exact mirror of no_login_ui. Both methods must toggle the same five views to keep the
	 * layouts consistent.
	 */
	private void login_success_ui() {
		no_login.setVisibility(View.GONE);
		login_success.setVisibility(View.VISIBLE);
		password.setVisibility(View.VISIBLE);
		password_xian.setVisibility(View.VISIBLE);
		logout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes any showing progress dialog when the screen leaves the foreground.
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.b_account_goback:
			// Back uses the static sliding view of MainActivityGroup to reveal the side menu or
			// the main view.
			MainActivityGroup.slidingView.showLeftOrMain();
			break;
		case R.id.ll_no_login_infor:
			i = new Intent(this, LoginActivity.class);
			i.putExtra("from", "account");
			// Request code 101 brings the login result back to onActivityResult, which then loads
			// the profile.
			this.startActivityForResult(i, 101);
			
			MobclickAgent.onEvent(v.getContext(), "account_sign");
			break;
		case R.id.iv_account_head_pic:
			// The portrait dialog's choices come back to onActivityResult as the CAMERA or GALLERY
			// request codes.
			new HDPortraitMakeDialog(this).show();
			break;
		case R.id.ll_account_change_password:
			i = new Intent(this, ChangePasswordActivity.class);
			this.startActivity(i);
			break;
		case R.id.ll_account_thirdparty:
			i = new Intent(this, ThirdPartyActivity.class);
			this.startActivity(i);
			break;
		case R.id.ll_account_guide:
			i = new Intent(this, HelpActivity.class);
			i.putExtra("showstate", true);
			this.startActivity(i);
			break;
		case R.id.ll_account_web:
			i = new Intent(this, GOWebPlatformActivity.class);
			this.startActivity(i);
			break;
		case R.id.ll_account_response:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.ll_check_version:
			checkVersion();
			MobclickAgent.onEvent(v.getContext(), "update");
			break;
		case R.id.ll_account_about:
			i = new Intent(this, AboutActivity.class);
			this.startActivity(i);
			break;
		case R.id.b_logout:
			// Dialog id 0 is the logout confirmation built in onCreateDialog. The activity creates
			// it once and reuses it on later calls.
			showDialog(0);
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Any id other than 0 returns null, so no dialog is shown.
		if (id ==0) {
			dialog = new AlertDialog.Builder(AccountActivity.this)
	        .setTitle("提示")
	        .setMessage("确定注销该账号？")
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        	 public void onClick(DialogInterface dialog, int 
	        				i) {
	        			 // Clearing the "User" store removes the identifier that onCreate and
	        			 // onResume check. Clearing "userinfor" drops the cached profile, so the
	        			 // next login fetches it again.
	        			 SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
	        	    	 SharedPreferences.Editor editor = sp.edit();  
	        	         editor.clear(); 
	        	         editor.commit();
	        	         
	        	         SharedPreferences sp_userinfor = getSharedPreferences("userinfor", MODE_PRIVATE);
	        	    	 SharedPreferences.Editor editor_userinfor = sp_userinfor.edit();  
	        	    	 editor_userinfor.clear(); 
	        	    	 editor_userinfor.commit();
	        	         
	        	    	 no_login_ui();
	        	         // Setting user_iden to null makes the next onResume see both identifiers
	        	         // empty and leave the logged-out layout alone.
	        	         user_iden = null;
	        			}
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int 
	        			i) {
	        	}
	         })
	         .create();
	     }
		return dialog; 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled login, pick or crop leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				Toast.makeText(this, "登录成功！", Toast.LENGTH_LONG).show();
				// After login, the identifier is read back from the store rather than from the
				// returned intent.
				user_iden = CommonTool.getGlobal("User", "userIden", this);
				getUserInfor(user_iden);
				break;
			case 102:
				// Code 102 is the crop result, carrying the cropped bitmap under the "data" extra.
				Bitmap photo1 = (Bitmap) data.getParcelableExtra("data");
				
    			// The cropped picture is written to a fixed cache file. changePortrait uploads
    			// that path, and its success callback renames the same file.
    			String filePath = FileTool.getCacheFile(1, "Desert.jpg", this, 1).getPath();
    			Bitmap finalBmp = BitmapTool.compressBitmap(photo1, filePath);

    			// A null from compressBitmap means the file could not be produced, so nothing is
    			// uploaded.
    			if (finalBmp != null) {
    				head_pic.setImageBitmap(finalBmp);
        			//改变个人头像
        			changePortrait(filePath);
				}else {
					Toast.makeText(this, "failed", Toast.LENGTH_LONG).show();
				}
    			break;
			// The camera returns a bitmap in its extras, which is passed straight to the crop
			// action.
			case HDPortraitMakeDialog.CAMERA:
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				// Asks for a 1:1 crop scaled to 96 by 96, returned as data instead of a file. The
				// result comes back as request 102.
				Intent intent_camera = new Intent("com.android.camera.action.CROP");
				intent_camera.setType("image/*");
				intent_camera.putExtra("data", photo);
				intent_camera.putExtra("crop", "true");
				intent_camera.putExtra("aspectX", 1);
				intent_camera.putExtra("aspectY", 1);
				intent_camera.putExtra("outputX", 96);
				intent_camera.putExtra("outputY", 96);
				intent_camera.putExtra("noFaceDetection", true);
				intent_camera.putExtra("return-data", true);
				this.startActivityForResult(intent_camera, 102);
				break;
			// The gallery returns a content URI rather than a bitmap, so the crop is given the URI
			// through setData.
			case HDPortraitMakeDialog.GALLERY:
				Intent intent_gallery = new Intent("com.android.camera.action.CROP");
				intent_gallery.setData(data.getData());
				intent_gallery.putExtra("crop", "true");
				intent_gallery.putExtra("aspectX", 1);
				intent_gallery.putExtra("aspectY", 1);
				intent_gallery.putExtra("outputX", 96);
				intent_gallery.putExtra("outputY", 96);
				intent_gallery.putExtra("noFaceDetection", true);
				intent_gallery.putExtra("return-data", true);
				this.startActivityForResult(intent_gallery, 102);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 修改头像接口
	 * @param filepath 
	 *     头像文件
	 */
	private void changePortrait(String filepath){
		// Uploads the portrait with a POST. The field name and file path go to HttpExecute along
		// with the form pairs built below.
		new HttpExecute(HttpExecute.POST_WITH_POSTMETHOD, "http://api.wiki-portal.example/mobile/editUserIcon.do", "user_pic_data", filepath)
		.execute(this, new HttpExecute.ExecuteListener() {
			
			@Override
			public List<NameValuePair> setNVPParameter() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				String uuid = Utils.getUUID(AccountActivity.this);
				
				L.d(tag, uuid);
				pairs.add(new BasicNameValuePair("id", uuid));
				pairs.add(new BasicNameValuePair("mobileType", "android"));
				pairs.add(new BasicNameValuePair("sourceId", getString(R.string.baike_id)));
				// The identifier is read from the store at request time, not from the user_iden
				// field.
				pairs.add(new BasicNameValuePair("user_iden", CommonTool.getGlobal("User", "userIden", AccountActivity.this)));
				
				// The signature covers only the pairs added before it, so it must stay last; a
				// pair added afterwards would not be signed.
				pairs.add(new BasicNameValuePair("sign", Utils.getSign("http://api.wiki-portal.example/mobile/editUserIcon.do", pairs)));
				
				return pairs;
			}
		}, 
		new AccountProgressListener("正在修改头像，请稍等", false), 
		new AsyncTaskResultListener<String>() {
			
			@Override
			public void onAsyncTaskSuccess(String result) {
				L.d(tag, result);
				// Closes the dialog currently in the field, which is the one this request's
				// AccountProgressListener created unless a later request replaced it.
				dialog.dismiss();
				try {
					JSONObject joj = new JSONObject(result);
					int status = joj.getInt("status");
					if (status == 1) {
						Toast.makeText(AccountActivity.this, "头像修改成功", Toast.LENGTH_LONG).show();
						
						// On status 1 the new picture URL replaces the cached one. The local
						// portrait file is renamed to the MD5 of that URL plus ".jpg", tying the
						// file to the URL.
						String url = joj.getString("value");
						CommonTool.removeGlobal("userinfor", "picurl", AccountActivity.this);
						CommonTool.setGlobal("userinfor", "picurl", url, AccountActivity.this);
						url = Utils.getMD5Str(url);
						File portrait = FileTool.getCacheFile(1, "Desert.jpg", AccountActivity.this, 1);
						portrait.renameTo(new File(portrait.getParent(), url+".jpg"));
					}else {
						Toast.makeText(AccountActivity.this, joj.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AccountActivity.this, "头像修改失败，请重新操作", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onAsyncTaskFailure(Exception e) {
				L.e(AccountActivity.class.getName(), e);
				// A generic toast is shown only when showCommonError returns false.
				boolean flag = Utils.showCommonError(AccountActivity.this, e);
				if(!flag){
					Toast.makeText(AccountActivity.this, "头像修改失败，请重新操作", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
	}

	private void getUserInfor(String user_iden) {
		// A GET with the identifier appended to the query string. There are no form pairs, so the
		// parameter listener is null.
		new HttpExecute(HttpExecute.GET, "http://api.wiki-portal.example/mobile/userInfo.do?user_iden="+user_iden, null, null)
		.execute(this, null, 
		new AccountProgressListener("获取用户信息，请稍等", false), 
		new AsyncTaskResultListener<String>() {
			
			@Override
			public void onAsyncTaskSuccess(String result) {
				dialog.dismiss();
				try {
					JSONObject joj = new JSONObject(result);
					int status = joj.getInt("status");
					if (status == 1) {
						// On status 1 the four fields are filled and shown, then cached in
						// "userinfor" so the next onCreate can skip this request.
						JSONObject value = joj.getJSONObject("value");
						user_nick = value.getString("user_nick");
						user_gender = value.getString("user_gender");
						user_icon = value.getString("user_icon");
						user_pic_url = value.getString("user_pic_url");
						getInforSuccess();
						
						CommonTool.setGlobal("userinfor", "nick", user_nick, AccountActivity.this);
						CommonTool.setGlobal("userinfor", "gender", user_gender, AccountActivity.this);
						CommonTool.setGlobal("userinfor", "icon", user_icon, AccountActivity.this);
						CommonTool.setGlobal("userinfor", "picurl", user_pic_url, AccountActivity.this);
						
					}else {
						Toast.makeText(AccountActivity.this, joj.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A malformed reply gets the same error handling as a network failure.
					L.e(AccountActivity.class.getName(), e);
					boolean flag = Utils.showCommonError(AccountActivity.this, e);
					if(!flag){
						Toast.makeText(AccountActivity.this, "用户信息获取失败", Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void onAsyncTaskFailure(Exception e) {
				L.e(AccountActivity.class.getName(), e);
				boolean flag = Utils.showCommonError(AccountActivity.this, e);
				if(!flag){
					Toast.makeText(AccountActivity.this, "用户信息获取失败", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
	}
	
	private void getInforSuccess() {
		login_success_ui();
		name.setText(user_nick);
		// If getImageLoader returns null, the portrait keeps its layout image.
		ImageLoader il = getImageLoader();
		if (il != null) {
			// The default user picture covers loading, an empty URL and a failed load. Corners are
			// rounded with radius 10, and the image is cached in memory and on disc.
			DisplayImageOptions options = new DisplayImageOptions.
					Builder().showStubImage(R.drawable.pic_user_default).
					showImageForEmptyUri(R.drawable.pic_user_default).
					showImageOnFail(R.drawable.pic_user_default).
					cacheInMemory(true).cacheOnDisc(true).
					displayer(new RoundedBitmapDisplayer(10)).build();
			il.displayImage(user_pic_url, head_pic, options, null);
		}
		if (!TextUtils.isEmpty(user_icon)) {
            //v.Obj,第二个是bian.objective,第三个Ping.Objective,第四个是biao
			String[] icons = user_icon.split(",");
			if (icons[0].endsWith("1")) {
				v.setVisibility(View.VISIBLE);
			}else {
				v.setVisibility(View.GONE);
			}
			if (icons[1].endsWith("1")) {
				bian.setVisibility(View.VISIBLE);
			}else {
				bian.setVisibility(View.GONE);
			}
			if (icons[2].endsWith("1")) {
				ping.setVisibility(View.VISIBLE);
			}else {
				ping.setVisibility(View.GONE);
			}
			if (icons[3].endsWith("1")) {
				biao.setVisibility(View.VISIBLE);
			}else {
				biao.setVisibility(View.GONE);
			}
		}else {
			v.setVisibility(View.GONE);
			bian.setVisibility(View.GONE);
			ping.setVisibility(View.GONE);
			biao.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 检测新版本 
	 */
	private void checkVersion(){
		// Without a network only a toast appears and no request is made.
		if (!CommonTool.checkNetWorkStatus(this)) {
			Toast.makeText(this, "请查看您的网络设置", Toast.LENGTH_LONG).show();
		}else {
			new HttpExecute(HttpExecute.GET, "https://appserver.wiki-portal.example/appupdate.do", null, null)
			.execute(this, new HttpExecute.ExecuteListener() {
				
				@Override
				public List<NameValuePair> setNVPParameter() {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// Sends the installed version code, package name, channel and OS, so the
					// server can compare versions.
					nvps.add(new BasicNameValuePair("datatype", "json"));
					
					PackageManager manager = AccountActivity.this.getPackageManager(); 
			        PackageInfo packageInfo = null;
			        
			         try {
			        	 packageInfo = manager.getPackageInfo(AccountActivity.this.getPackageName(), 0);
			        } catch (PackageManager.NameNotFoundException e) {
			                e.printStackTrace();
			        }
			        int versionCode = packageInfo.versionCode;
					nvps.add(new BasicNameValuePair("packagename", AccountActivity.this.getPackageName()));
					nvps.add(new BasicNameValuePair("channel", "hudongbaike"));
					nvps.add(new BasicNameValuePair("versioncode", String.valueOf(versionCode)));
					nvps.add(new BasicNameValuePair("os", "android"));
					return nvps;
				}
			}, 
			new AccountProgressListener("正在检测新版本\n请稍后...", true), 
			new AsyncTaskResultListener<String>() {
				// Kept on the listener so the upgrade dialog's confirm handler can still read them
				// after this callback returns.
				String server_version,download_url,appName;
				@Override
				public void onAsyncTaskSuccess(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						// Status 1 means an update is available, status 2 means the app is already
						// current, and any other status closes the dialog silently.
						if(jo != null && jo.getString("status")!=null && jo.getInt("status") == 1){
							dialog.dismiss();
							String value = jo.getString("value");
							JSONObject valueJson = new JSONObject(value);
							String update_message = valueJson.getString("updatecontent");
							server_version = valueJson.getString("appversion");
							download_url = valueJson.getString("downloadurl");
							appName = valueJson.getString("appname");
							// The update notes are appended to the prompt only when they are not
							// blank after trimming.
							if (update_message != null && !"".equals(update_message.trim())) {
								update_message = "有新版本("+ server_version +")，是否下载？\n"+update_message;
							}else {
								update_message = "有新版本("+ server_version +")，是否下载？";
							}
							new UpgradeDialog(AccountActivity.this, update_message, new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									// Confirming clears the stored new-version flag and the
									// marker. It then fills the static ApkUpdateInfo fields before
									// starting UpdateService.
									CommonTool.setGlobal("version", "new", "false", AccountActivity.this);
									iv_new_version.setVisibility(View.GONE);
									ApkUpdateInfo.downloadURL = download_url;
									ApkUpdateInfo.packageName = AccountActivity.this.getPackageName();
									ApkUpdateInfo.serverVersionName = server_version;
									ApkUpdateInfo.appName = appName;
									ApkUpdateInfo.downloadDir = FileTool.getCacheDirPath(1, 
											0, AccountActivity.this).getPath();
									ApkUpdateInfo.updateIntent = new Intent(AccountActivity.this, UpdateService.class);
									AccountActivity.this.startService(ApkUpdateInfo.updateIntent);
								}
							}, new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									// Declining stores "true", so init shows the new-version
									// marker the next time this screen is created.
									CommonTool.setGlobal("version", "new", "true", AccountActivity.this);
								}
							}).show();
						}else if (jo != null && jo.getString("status")!=null && jo.getInt("status") == 2) {//当前已是最新版本
							// Reuses the open dialog to show the "already latest" text, hiding the
							// spinner. A background thread closes it after one second.
							dialog.goneProgressBar();
							dialog.reSetInfor("当前已是最新版本");
							new Thread(){
								public void run() {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									dialog.dismiss();
									
								};
							}.start();
						}else {
							dialog.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
					}
				}
				@Override
				public void onAsyncTaskFailure(Exception e) {
					L.e(AccountActivity.class.getName(), e);
					Utils.showCommonError(AccountActivity.this, e);
					dialog.dismiss();
				}
			});
		}


	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A Back key-down returns false without passing the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Bridges HttpExecute's progress calls to the shared dialog. The constructor replaces the
	 * activity's dialog field, and show displays it. setTitle, setMessage and dismiss do nothing,
	 * so closing is left to the result callbacks.
	 */
	private class AccountProgressListener implements AsyncTaskProgressListener{

		public AccountProgressListener(String text, boolean isshowIcon) {
			dialog = new HDProgressDialog(AccountActivity.this, text);
			// Only the version check asks for the icon.
			if (isshowIcon) {
				dialog.setIconShow();
			}
		}

		@Override
		public void show() {
			dialog.show();
		}

		@Override
		public void setTitle(CharSequence title) {

		}

		@Override
		public void setMessage(CharSequence message) {

		}

		@Override
		public void dismiss() {

		}

	}
	
}
