/*
 * Lists the account bindings for platforms 0, 2 and 3 and rebuilds the list after a successful
 * authorization. ThirdPartyAdapter draws the rows and handles binding and unbinding.
 */
package com.vallavex.guancha.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.vallavex.guancha.sqlite.DBManager;
import com.vallavex.guancha.tools.L;
import com.welnetro.guancha.R;

import java.util.List;

public class ThirdPartyActivity extends BaseLayoutActivity {
	private static final String tag = "ThirdPartyActivity";
	private ListView listView;
	private ThirdPartyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.d(tag, "ThirdPartyActivity");
		listView = (ListView) v.findViewById(R.id.lv_thirdparty_list);
		adapter = new ThirdPartyAdapter(ThirdPartyActivity.this);
		listView.setAdapter(adapter);
		init_adapter_data();
	}

	/**
	 * Starts with placeholders in state -1 at positions 0 to 3, puts each stored authorization at
	 * the position equal to its id, then drops position 1, leaving three rows for the adapter's
	 * three names. Example: stored id 3 replaces position 3 and ends up as row 2.
	 */
	private void init_adapter_data() {
		adapter.clear();
		for (int i = 0; i <= 3; i++) {
			adapter.add(new ThirdPartyObject(i, -1));
		}

		List<ThirdPartyObject> tpos = DBManager.getInstance(
				ThirdPartyActivity.this).inquireThirdParty();

		for (int i = 0, size = tpos.size(); i < size; i++) {
			ThirdPartyObject tpo = tpos.get(i);
			adapter.remove(tpo.id);
			adapter.insert(tpo.id, tpo);
		}
		adapter.remove(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 操作成功
		if (resultCode == RESULT_OK) {
			boolean oauth_infor = data.getBooleanExtra("oauth_infor", false);
			switch (requestCode) {

			case 0:
			case 1:
			case 2:
			case 3:
				// Only a successful authorization reloads from the database; a failed one just
				// shows a toast.
				if (oauth_infor) {
					init_adapter_data();
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ThirdPartyActivity.this, "授权未成功，请重新授权",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public int setContainerID() {
		return R.layout.thirdparty_list;
	}

	@Override
	public String setTitleName() {
		return "社交平台账号绑定";
	}
}
