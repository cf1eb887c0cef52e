/*
 * Draws one row per platform binding in ThirdPartyActivity's list, with an authorize button for
 * rows not in state 1 and an unbind button for rows in state 1, and carries out the action for
 * whichever button is pressed.
 */
package com.vallavex.guancha.oauth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.basic.BasicAdapter;
import com.vallavex.guancha.sqlite.DBManager;
import com.vallavex.guancha.tools.L;
import com.welnetro.guancha.R;

public class ThirdPartyAdapter extends BasicAdapter<ThirdPartyObject> {
	/**
	 * Indexed by row position, so the list may hold at most three rows, as ThirdPartyActivity
	 * leaves it.
	 */
	private String[] names = new String[] { "新浪微博账号", "人人网账号", "腾讯微博账号" };

	public ThirdPartyAdapter(Context context) {
		super(context);
	}

	@Override
	public View getCurrentView(final int position, View convertView,
			ViewGroup parent) {
		final ThirdPartyObject tpo = getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.thirdparty_item_layout,
					null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView
					.findViewById(R.id.tv_thirdparty_item_name);
			holder.b_success = (Button) convertView
					.findViewById(R.id.b_thirdparty_item_success);
			holder.b_failed = (Button) convertView
					.findViewById(R.id.b_thirdparty_item_failed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv.setText(names[position]);
		if (tpo.authorize_state != 1) {
			holder.b_success.setVisibility(View.VISIBLE);
			holder.b_failed.setVisibility(View.GONE);
		} else {
			holder.b_success.setVisibility(View.GONE);
			holder.b_failed.setVisibility(View.VISIBLE);
		}

		// Listeners are set on every bind because a recycled row still has the listeners of the
		// position it showed before; the new ones capture this position.
		holder.b_failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 列表中去掉了第1项，列表位置从1起需加1才是数据库中的平台编号
				int dbPositon = position;
				// Example: row 2 deletes platform 3, while row 0 deletes platform 0.
				if (position >= 1) {
					dbPositon += 1;
				}
				boolean delete = DBManager
						.getInstance(ThirdPartyAdapter.this.context)
						.deleteThirdParty(dbPositon);
				L.d("解除授权", delete + "");
				// Once the database entry is gone, the row is replaced by a
				// ThirdPartyObject(position, -1), the same form ThirdPartyActivity uses for
				// unbound rows.
				if (delete) {
					ThirdPartyAdapter.this.remove(position);
					ThirdPartyAdapter.this.insert(position, new ThirdPartyObject(position,
							-1));
					ThirdPartyAdapter.this.notifyDataSetChanged();
					Toast.makeText(ThirdPartyAdapter.this.context, "解除授权成功",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		holder.b_success.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (position) {
				case 0:
					OAuthUtils.sina_authorize(ThirdPartyAdapter.this.context);
					break;
				case 1:
					OAuthUtils.renren_authorize(ThirdPartyAdapter.this.context);
					break;
				case 2:
					OAuthUtils.tencent_authorize(ThirdPartyAdapter.this.context);
					break;
				default:
					break;
				}
			}
		});
		return convertView;
	}

	/**
	 * Kept in the row's tag so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView tv;
		Button b_success;
		Button b_failed;
	}
}
