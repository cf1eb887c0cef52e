/*
 * Profile screen that shows the stored user's display name, gender icon and avatar, counts the
 * user's friends from the server and sends taps to the matching activities. The view is inflated
 * once and reused; initViews registers the fragment with EventBus and onDestroy unregisters it.
 * The friend request shows a loading dialog, and onStop cancels requests tagged with tag,
 * recording a still-open dialog so onResume can resend. The "updateui" and "update_frienddata"
 * events reload the profile and the friend count.
 */
package com.welnetro.framework.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welnetro.framework.activity.AppSettingActivity;
import com.welnetro.framework.activity.AuthenticationActivity;
import com.welnetro.framework.activity.EditInfoActivity;
import com.welnetro.framework.activity.FriendsListActivity;
import com.welnetro.framework.activity.InviteFriendActivity;
import com.welnetro.framework.activity.MyMessageActivity;
import com.welnetro.framework.bean.UserInfo;
import com.welnetro.framework.net.ApiRequest;
import com.welnetro.framework.util.LoadingDialog;
import com.welnetro.framework.util.Logger;
import com.welnetro.framework.util.PreferenceUtils;
import com.welnetro.framework.util.ToastUtils;
import com.welnetro.framework.util.UrlUtils;
import com.welnetro.framework.util.VolleyManager;
import com.welnetro.framework.view.CircleImageView;
import com.welnetro.guancha.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyCenterFragment extends BaseFragment implements View.OnClickListener {

    private RequestQueue requestQueue;
    LoadingDialog loadingDialog;
    private View rootView;
    private CircleImageView avatarView;
    private TextView nickView;
    private ImageView genderView;
    TextView contactCountView;
    private TextView weiboCountView;
    /**
     * Number of entries in the last friends array received.
     */
    int count;
    /**
     * True from an onStop that cut off a request until the next onResume resends it.
     */
    boolean friendsCancelled;

    private void initViews() {
        // Runs once per instance because initViews is only called while rootView is null;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        requestQueue = VolleyManager.getRequestQueue();
        loadingDialog = LoadingDialog.create(getActivity(), R.string.loading);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title_center);
        tvTitle.setText("我");
        ImageView ivTitleLeft = (ImageView) rootView.findViewById(R.id.iv_title_left);
        ivTitleLeft.setVisibility(View.GONE);

        contactCountView =  (TextView) rootView.findViewById(R.id.tv_contactcount);
        weiboCountView = (TextView) rootView.findViewById(R.id.tv_weibocount);

        avatarView = (CircleImageView) rootView.findViewById(R.id.iv_headicon);
        avatarView.setOnClickListener(this);
        nickView = (TextView) rootView.findViewById(R.id.tv_nick);
        genderView = (ImageView) rootView.findViewById(R.id.iv_gender);
        //消息
        RelativeLayout reMessage = (RelativeLayout) rootView.findViewById(R.id.mymessage_rl);
        reMessage.setOnClickListener(this);
        //查看
        TextView tvCheck = (TextView) rootView.findViewById(R.id.tv_check);
        tvCheck.setOnClickListener(this);
        //认证
        RelativeLayout rlAuthor = (RelativeLayout) rootView.findViewById(R.id.rl_author);
        rlAuthor.setOnClickListener(this);
        //联系人
        RelativeLayout rlFriend = (RelativeLayout) rootView.findViewById(R.id.rl_friend);
        rlFriend.setOnClickListener(this);
        //设置
        RelativeLayout rlSetting = (RelativeLayout) rootView.findViewById(R.id.rl_setting);
        rlSetting.setOnClickListener(this);
        //推荐
        Button btnInvite = (Button) rootView.findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener(this);
    }

    private void updateUserInfo() {
        // userStr is only logged; the displayed profile comes from UrlUtils.getUserInfo().
        String userStr = PreferenceUtils.getString("userinfo");
        Logger.debug(tag, "userstar:" + userStr);
        UserInfo userInfo = UrlUtils.getUserInfo();
        // TextUtils.isEmpty treats null and "" alike, so either falls back to userNick.
        String userAlias = TextUtils.isEmpty(userInfo.userAlias) ? userInfo.userNick : userInfo.userAlias;
        nickView.setText(userAlias);
        // Only gender 1 selects the male icon; every other value, including 0, selects the female
        // icon.
        int gender = userInfo.gender == 1 ? R.drawable.icon_male1 : R.drawable.icon_female1;
        genderView.setImageResource(gender);
        if (!TextUtils.isEmpty(userInfo.smallPortrait)) {
            String smallPortrait = userInfo.smallPortrait;
            // String.replace swaps every "_50" occurrence, e.g. "a_50.jpg" becomes "a_s.jpg".
            smallPortrait = smallPortrait.replace("_50", "_s");
            UrlUtils.loadImage(avatarView, smallPortrait);
        }
    }

    private void loadFriends() {
        // When offline only the toast from isNetworkAvailable appears; no dialog is shown and no
        // request is sent.
        if (isNetworkAvailable()) {
            loadingDialog.show();
            String url = UrlUtils.buildUrl("http://api.welnetro.com/mobile/getFriends.do");
            url = url + "&bizCode=300";
            Logger.debug(tag, "url:" + url);
            ApiRequest request = new ApiRequest(Request.Method.GET, url, null, successListener, errorListener);
            // Tagged with the class's simple name, the same value onStop cancels.
            request.setTag(tag);
            requestQueue.add(request);
        }
    }

    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            // Dismissed first so the dialog closes whatever the body contains.
            loadingDialog.dismiss();
            JSONArray friends = response.optJSONArray("friends");
            // Example: a friends array of 3 entries sets the label to "3人".
            count = friends.length();
            contactCountView.setText(String.valueOf(count) + "人");
        }

    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            // Closes the dialog and shows net_timeout; friendsCancelled is not touched, so no
            // resend follows.
            loadingDialog.dismiss();
            ToastUtils.show(R.string.net_timeout);
        }
    };

    @Override
    public void onClick(View v) {
        // rl_friend and tv_check both open FriendsListActivity with type "1"; ids not listed do
        // nothing.
        switch (v.getId()) {
            case R.id.iv_headicon:
                openActivity(EditInfoActivity.class);
                break;
            case R.id.mymessage_rl:
                openActivity(MyMessageActivity.class);
                break;
            case R.id.rl_author:
                openActivity(AuthenticationActivity.class);
                break;
            case R.id.rl_setting:
                openActivity(AppSettingActivity.class);
                break;
            case R.id.rl_friend:
                openActivityWithExtra(FriendsListActivity.class, "type", "1");
                break;
            case R.id.tv_check:
                openActivityWithExtra(FriendsListActivity.class, "type", "1");
                break;
            case R.id.btn_invite:
                openActivity(InviteFriendActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates, wires views and loads data; later calls return the cached
        // view, which onDestroyView detaches.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_center, container, false);
            initViews();
            updateUserInfo();
            loadFriends();
        }
        return rootView;
    }

    /**
     * Detaches the cached rootView so onCreateView can return it again.
     */
    @Override
    public void onDestroyView() {
        // Removing the cached view from its old parent lets onCreateView hand it back to a new
        // container.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A friend request cancelled in onStop is sent again.
        if (friendsCancelled) {
            friendsCancelled = false;
            loadFriends();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending friend requests tagged with tag are cancelled when the fragment stops. The
        // showing dialog marks one as pending; it is closed and onResume sends the request again.
        if (loadingDialog.isShowing()) {
            friendsCancelled = true;
            loadingDialog.dismiss();
        }
        // Cancelled after the dialog check so a request cut off here is first recorded in
        // friendsCancelled.
        requestQueue.cancelAll(tag);
    }

    /**
     * The address argument is unused; the profile is reread from stored data.
     */
    @Subscriber(tag = "updateui")
    private void updateUi(String address) {
        updateUserInfo();
    }

    /**
     * Reloads the friend count, showing the loading dialog again.
     */
    @Subscriber(tag = "update_frienddata")
    private void updateFriend(String address) {
        loadFriends();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
