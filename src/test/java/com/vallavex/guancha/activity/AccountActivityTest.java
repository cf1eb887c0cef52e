/*
 * Drives the account tab, opened through the main screen's left menu, against the replacement
 * server. It covers the login state display, changing the profile picture, the update check and
 * download, the two switches, and logout. Each test picks its user by storing a user id under User
 * before opening the tab. It then compares what the tab shows with what the server returns for
 * that user. answer plays the part of the camera, gallery or crop app, and the other helpers
 * compare pictures by pixel colour.
 */
package com.vallavex.guancha.activity;

import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.openTab;
import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.service.UpdateService;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.utils.FileTool;
import com.vallavex.guancha.view.UpgradeDialog;
import com.welnetro.guancha.R;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivityTest {

	/**
	 * Builds a new main group on each call, so a second call shows a freshly created tab that
	 * reads the stored settings.
	 */
	static AccountActivity account() {
		return (AccountActivity) openTab(R.id.b_account);
	}

	@Test
	public void showsTheStoredUserFromTheServerOrTheLoginPrompt() throws Exception {
		// With no stored user id, the tab shows the login prompt and hides logout.
		AccountActivity a = account();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_login_infor).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.b_logout).getVisibility());
		a.findViewById(R.id.b_account_goback).performClick();
		// The back button opens the sliding menu, which shows up as a nonzero scroll of the shared
		// slidingView.
		idle(1000);
		assertNotEquals("menu open", 0, MainActivityGroup.slidingView.getScrollX());

		CommonTool.setGlobal("User", "userIden", "rBA0001", RuntimeEnvironment.getApplication());
		final AccountActivity b = account();
		final TextView name = (TextView) b.findViewById(R.id.tv_account_name);
		// Fetched directly from the server, so the expected nick and picture follow the server's
		// data.
		JSONObject user = new JSONObject(AppTest.fetch("http://api.wiki-portal.example/mobile/userInfo.do?user_iden=rBA0001"))
				.getJSONObject("value");
		// The tab loads the user in the background, so the test polls until the nick appears.
		waitUntil(() -> user.getString("user_nick").equals(name.getText().toString()));
		assertEquals(View.VISIBLE, b.findViewById(R.id.ll_login_success_infor).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.ll_no_login_infor).getVisibility());
		// user_icon "1,0,0,0": only the first badge
		assertEquals(View.VISIBLE, b.findViewById(R.id.iv_account_v).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.iv_account_bian).getVisibility());
		showsPicture((ImageView) b.findViewById(R.id.iv_account_head_pic), user.getString("user_pic_url"));
	}

	@Test
	public void aNewPictureFromTheCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommonTool.setGlobal("User", "userIden", "rBA0003", RuntimeEnvironment.getApplication());
		AccountActivity a = account();
		ImageView pic = (ImageView) a.findViewById(R.id.iv_account_head_pic);
		showsPicture(pic, new JSONObject(AppTest.fetch("http://api.wiki-portal.example/mobile/userInfo.do?user_iden=rBA0003"))
				.getJSONObject("value").getString("user_pic_url"));
		pic.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_portrait_gallery).performClick();
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// A real row in the media store gives the picked result a content Uri.
		Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		// the gallery offers the user's photos on the shared storage
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a).peekNextStartedActivityForResult().intent.getData());
		// The tab must pass the picked Uri on as the data of the next activity it starts for a
		// result.
		answer(a, Intent.ACTION_PICK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(a).getNextStartedActivityForResult().intent.getData());

		pic.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_portrait_camera).performClick();
		Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 40, 40));
		// The camera answers with a bitmap in the data extra; the crop then returns a 96×96 scaled
		// copy of it.
		answer(a, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
		Bitmap cropped = Bitmap.createScaledBitmap(photo, 96, 96, false);
		answer(a, "com.android.camera.action.CROP", new Intent().putExtra("data", cropped));
		waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The shown picture must be the cropped red photo, within JPEG rounding, once the success
		// toast appears.
		assertTrue(near(Color.rgb(200, 40, 40), centre(pic)));
		String url = new JSONObject(AppTest.fetch("http://api.wiki-portal.example/mobile/userInfo.do?user_iden=rBA0003"))
				.getJSONObject("value").getString("user_pic_url");
		assertEquals(url, CommonTool.getGlobal("userinfor", "picurl", a));
		// kept in the picture cache under its new address
		assertTrue(FileTool.getCacheFilePathName(url, 1, a, 1, null).exists());
		// The picture the server now serves at the new address is sampled at (48, 48), the centre
		// of the 96×96 crop.
		assertTrue(near(Color.rgb(200, 40, 40), BitmapFactory.decodeStream(new URL(url).openStream()).getPixel(48, 48)));
	}

	@Test
	public void checksForANewVersionAndDownloadsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AccountActivity a = account();
		long log = AppTest.serverLogSize();
		a.findViewById(R.id.ll_check_version).performClick();
		// The check runs in the background, and the dialog appears only after the server has
		// answered.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
		assertTrue(AppTest.serverLog(log).contains("https://appserver.wiki-portal.example GET /appupdate.do"));
		JSONObject latest = new JSONObject(AppTest.fetch("http://appserver.wiki-portal.example/appupdate.do?versioncode=1"))
				.getJSONObject("value");
		Dialog up = ShadowDialog.getLatestDialog();
		assertEquals("有新版本(" + latest.getString("appversion") + ")，是否下载？\n" + latest.getString("updatecontent"),
				((TextView) up.findViewById(R.id.opt_msg)).getText().toString());
		up.findViewById(R.id.b_opt_ok).performClick();
		// OK only records a service start here, so the test builds the service from that intent
		// and runs its start command.
		Intent start = shadowOf(a.getApplication()).getNextStartedService();
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		// the download runs on its own thread and shows its progress in a notification
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls the download thread for at most 500 × 20 ms = 10 s until the notification with
		// this id exists.
		for (int i = 0; i < 500 && shadowOf(nm).getNotification(20050718) == null; i++) {
			Thread.sleep(20);
		}
		View bar = shadowOf(nm).getNotification(20050718).contentView.apply(a, null);
		assertEquals(100, ((ProgressBar) bar.findViewById(R.id.pb)).getProgress());
		// The notification goes away when the download is done; by then the install intent for the
		// APK has been started.
		waitUntil(() -> shadowOf(nm).getNotification(20050718) == null);
		Intent install = AppTest.nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath());
		// The file length must equal the server's filesize field, so the whole file was written.
		assertEquals(latest.getString("filesize"), String.valueOf(apk.length));
		assertTrue("the service ends with its download", shadowOf(service).isStoppedBySelf());

		// Raising the installed versionCode to the latest one makes the second check report that
		// no update exists.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = latest.getInt("versioncode");
		a.findViewById(R.id.ll_check_version).performClick();
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_progressdialog_text);
		waitUntil(() -> "当前已是最新版本".equals(text.getText().toString()));
	}

	@Test
	public void switchesAreKeptAndLogoutAfterConfirmingClearsTheUser() throws Exception {
		CommonTool.setGlobal("User", "userIden", "rBA0001", RuntimeEnvironment.getApplication());
		AccountActivity a = account();
		View logout = a.findViewById(R.id.b_logout);
		// Logout becomes visible only after the user's info has loaded.
		waitUntil(() -> logout.getVisibility() == View.VISIBLE);
		CheckBox push = (CheckBox) a.findViewById(R.id.checkboxPushMessage);
		CheckBox more = (CheckBox) a.findViewById(R.id.checkboxListAutoLoadMore);
		assertTrue(push.isChecked() && more.isChecked());
		// Clearing each switch stores "0"; clearing the push switch also stops JPush.
		push.performClick();
		more.performClick();
		assertEquals("0", CommonTool.getGlobal("CONFIG", "is_push_message", a));
		assertTrue(JPushInterface.isPushStopped(a));
		assertEquals("0", CommonTool.getGlobal("CONFIG", "LOAD_MORE_MODE", a));
		// A new tab reads both switches back from the stored settings.
		AccountActivity b = account();
		assertFalse(((CheckBox) b.findViewById(R.id.checkboxPushMessage)).isChecked());
		assertFalse(((CheckBox) b.findViewById(R.id.checkboxListAutoLoadMore)).isChecked());
		// Clicking the first tab's push box again stores "1" and resumes push.
		push.performClick();
		assertEquals("1", CommonTool.getGlobal("CONFIG", "is_push_message", a));
		assertFalse(JPushInterface.isPushStopped(a));

		logout.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals("rBA0001", CommonTool.getGlobal("User", "userIden", a));
		logout.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertNull(CommonTool.getGlobal("User", "userIden", a));
		assertNull(CommonTool.getGlobal("userinfor", "nick", a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_login_infor).getVisibility());
		assertEquals(View.GONE, logout.getVisibility());
	}

	/** What the other app (camera, gallery, crop) the account tab started for a result gives back. */
	static void answer(Activity a, String action, Intent result) {
		// Takes the oldest pending start-for-result, so calls must follow the order in which the
		// tab started them; the action check catches a mismatch.
		ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, i.intent.getAction());
		shadowOf(a).receiveResult(i.intent, Activity.RESULT_OK, result);
	}

	/** Colours that differ by no more than a JPEG's rounding. */
	static boolean near(int c1, int c2) {
		// Sums the absolute differences of the three channels and accepts a total under 20; for
		// example, (200, 40, 40) against (195, 43, 38) gives 5 + 3 + 2 = 10.
		return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2))
				+ Math.abs(Color.blue(c1) - Color.blue(c2)) < 20;
	}

	/** Waits until the image view shows the picture at url. */
	static void showsPicture(ImageView iv, String url) throws Exception {
		// Samples the server's picture at (8, 8) and waits until the view's centre pixel equals
		// that colour exactly.
		int colour = BitmapFactory.decodeStream(new URL(url).openStream()).getPixel(8, 8);
		waitUntil(() -> centre(iv) == colour);
	}

	/** The colour in the middle of the picture an image view shows. */
	static int centre(ImageView iv) {
		// The cast requires the view to be showing a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
