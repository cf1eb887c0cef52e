/*
 * Downloads an update APK named from ApkUpdateInfo into its download directory, shows progress in
 * a custom notification, then opens the system installer. Each start builds the target file and
 * the notification, then runs updateRunnable on a new thread. That thread calls
 * downloadUpdateFile, which streams the response to disk and pushes progress into the shared
 * RemoteViews. The worker reports the outcome with one message to updateHandler. On success the
 * handler cancels the progress notification and launches the installer; on failure it posts an
 * error notification, and both paths stop the service.
 */
package com.vallavex.guancha.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.vallavex.guancha.activity.MainActivityGroup;
import com.vallavex.guancha.model.ApkUpdateInfo;
import com.vallavex.guancha.tools.HttpTool;
import com.welnetro.guancha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载升级安装包
 * 
 */
@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
	// 下载完成
	private static final int DOWNLOAD_COMPLETE = 0;
	// 下载失败
	private static final int DOWNLOAD_FAIL = 1;
	private RemoteViews remoteviews;
	// 下载路径
	private File updateDir = null;
	// 下载文件
	private File updateFile = null;

	// 通知栏
	/** 当前通知的id */
	private int idNotification = 20050718;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;

	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	/**
	 * 接收信息并更新相应的ui
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with no looper argument, so it binds to the thread that
			// builds the service, which is the main thread. This switch therefore runs there and
			// may touch notifications and start activities.
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 取消通知
				updateNotificationManager.cancel(idNotification);
				// updateFile was assigned in handleStart before the worker thread started, so here
				// it names the finished APK.
				Uri uri = Uri.fromFile(updateFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Starting an activity from a service context rather than an activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// 下载失败通知
				updateNotification.icon = android.R.drawable.stat_notify_error;
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(UpdateService.this, ApkUpdateInfo.appName, "下载失败", updatePendingIntent);
				// Posted under id 1 rather than idNotification. FLAG_AUTO_CANCEL removes it when
				// tapped, and the tap opens MainActivityGroup through updatePendingIntent.
				updateNotificationManager.notify(1, updateNotification);
				stopSelf();
				break;
			// updateRunnable is the only sender and sends only the two codes above; any other
			// value just stops the service.
			default:
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleStart(intent, startId);
	}

    private void handleStart(Intent intent, int startId) {
    	// When external storage is not mounted, the target fields keep their earlier values, which
    	// are null on a first start. run then throws, and its catch reports DOWNLOAD_FAIL.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (TextUtils.isEmpty(ApkUpdateInfo.downloadDir)) {
    			// An empty download directory ends the start here, before any notification is
    			// built or any thread is started.
    			return;
    		}
    		// 实例化下载路径
    		updateDir = new File(ApkUpdateInfo.downloadDir);
    		// 实例化下载文件
    		updateFile = new File(updateDir.getPath(),ApkUpdateInfo.packageName + "_" + ApkUpdateInfo.serverVersionName + ".apk");
    	}

		//创建通知
		updateNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);  
		updateNotification = new Notification();  

		// 设置下载过程中，点击通知栏，回到主界面  
		updateIntent = new Intent(this, MainActivityGroup.class);  
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);  
		 // 设置通知栏显示内容  
		updateNotification.icon = android.R.drawable.stat_sys_download;  
		// The custom layout replaces the standard content; downloadUpdateFile later updates its
		// progress bar with id pb.
		remoteviews = new RemoteViews(getPackageName(), R.layout.notification);
		updateNotification.contentView = remoteviews; 
		updateNotification.contentIntent = updatePendingIntent;
		// Every field set above must already be assigned, because the worker thread and the
		// handler both read them.
		new Thread(new updateRunnable()).start();//这个是下载的重点，是下载的过程  
    }

	/**
	 * Its message is obtained when the runnable is constructed and is sent exactly once, with what
	 * set to the outcome. Any exception from file setup or the download maps to DOWNLOAD_FAIL.
	 */
	class updateRunnable implements Runnable {
		Message message = updateHandler.obtainMessage();

		public void run() {
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				// An existing file is deleted and a missing one is created empty. Either way
				// downloadUpdateFile opens it with append false, so no earlier content survives.
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				} else {
					updateFile.delete();
				}
				boolean downloaded = downloadUpdateFile(ApkUpdateInfo.downloadURL, updateFile);
				if (downloaded) {
					// 下载成功
					message.what = DOWNLOAD_COMPLETE;
					updateHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param downloadUrl
	 * @param saveFile
	 * @return
	 * @throws Exception
	 */
	public boolean downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
		// downloadCount counts progress notifications sent, totalSize counts bytes written, and
		// updateTotalSize holds the declared Content-Length. The final check compares the last
		// two.
		int downloadCount = 0;
		long totalSize = 0;
		long updateTotalSize = 0;

		int timeoutConnection = 10000;
		int timeoutSocket = 10000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpGet httpRequest = new HttpGet(downloadUrl);
		HttpResponse httpResponse;
		try {
			httpResponse = HttpTool.getHttpClient(this).execute(httpRequest);
			// A status other than 200 skips the copy and leaves both totals at zero, so the method
			// returns false.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				updateTotalSize = httpResponse.getEntity().getContentLength();
				// Without a positive declared length no percentage can be computed, so the
				// download is refused; the entity reports a negative length when it is unknown.
				if (updateTotalSize <= 0) {
					return false;
				}
				InputStream is = httpResponse.getEntity().getContent();
				FileOutputStream fos = new FileOutputStream(saveFile, false);
				try {
					byte buffer[] = new byte[4096];
					int readsize = 0;
					while ((readsize = is.read(buffer)) > 0) {
						fos.write(buffer, 0, readsize);
						totalSize += readsize;
						// 为了防止频繁的通知导致应用吃紧，百分比增加超过1才通知一次
						if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
							downloadCount += 1;
							
							// The percentage is computed in long before the int cast, so large
							// byte counts do not overflow. For example, 2,048 of 8,192 bytes gives
							// 25.
							remoteviews.setProgressBar(R.id.pb, 100, (int)(totalSize * 100 / updateTotalSize), false);
							updateNotificationManager.notify(idNotification, updateNotification);
						}
					}
				} finally {
					is.close();
					fos.close();
				}
			}
		} catch (ClientProtocolException e) {
			// Every exception is printed and swallowed here, so the result depends only on how
			// many bytes were written.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 下载完成通知安装
		if ((totalSize == updateTotalSize) && (updateTotalSize > 0)) {
			// Returns true only when the bytes written equal the declared length exactly, so a
			// stream that ended early or threw returns false.
			return true;
		}
		return false;
	}
}
