// Stand-in for the Umeng feedback SDK: the feedback screen is not rebuilt, a Toast tells that feedback was opened.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "Feedback opened", Toast.LENGTH_SHORT).show();
	}
}
