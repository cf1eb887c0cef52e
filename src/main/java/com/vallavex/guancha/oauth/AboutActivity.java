/*
 * About screen in the shared level-2 frame, titled with a fixed string; it writes the app name and
 * the installed version name into a text view.
 */
package com.vallavex.guancha.oauth;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.vallavex.guancha.tools.L;
import com.welnetro.guancha.R;

public class AboutActivity extends BaseLayoutActivity {
	
	private static final String tag = "AboutActivity";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate inflates the about layout, so the text view lookup below only works
		// after this call.
		super.onCreate(savedInstanceState);
		L.d(tag, tag);
		
		String pName = this.getPackageName();
		PackageInfo pinfo;
		try {
			// A failed lookup is ignored, and the label keeps its layout text.
			pinfo = this.getPackageManager().getPackageInfo(pName,
					PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			
			TextView txt_app_name = (TextView) this.findViewById(R.id.txt_about_app_name);
			txt_app_name.setText("百科观察 V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	@Override
	public int setContainerID() {
		return R.layout.about;
	}

	@Override
	public String setTitleName() {
		return "关于";
	}

}
