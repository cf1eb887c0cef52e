// Stand-in for the JPush SDK's notification builder: holds the layout ids and fields the app sets; no notification is shown.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

	public int statusBarDrawable;
	public int layoutIconDrawable;
	public int notificationFlags;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId, int textViewId) {
	}
}
