/*
 * Asks for a phone number, checks that it is non-empty and passes Utils.isMobileNO, then opens
 * ReSetPasswordActivity with the number as the phone extra.
 */
package com.vallavex.guancha.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.welnetro.guancha.R;

public class ReGetPasswordActivity extends BaseLayoutActivity {
	private static final String tag = "ReGetPasswordActivity";
	private EditText et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(tag, "ReGetPasswordActivity");
		et_phone = (EditText)v.findViewById(R.id.et_reget_password);
		v.findViewById(R.id.b_reget_password_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_phone.getText().toString().trim();
				// Input that fails either check only shows a toast and keeps the user on this
				// screen.
				if(TextUtils.isEmpty(phone) || !Utils.isMobileNO(phone)){
					Toast.makeText(ReGetPasswordActivity.this, "请正确输入手机号码", Toast.LENGTH_LONG).show();
				}else{
					Intent i = new Intent(ReGetPasswordActivity.this,ReSetPasswordActivity.class);
					i.putExtra("phone", phone);
					startActivity(i);
					// Finishing here takes this screen off the back stack, so going back from the
					// reset screen skips it.
					finish();
				}
			}
		});
	}
	@Override
	public int setContainerID() {
		return R.layout.reget_password_layout;
	}

	@Override
	public String setTitleName() {
		return "找回密码";
	}
}
