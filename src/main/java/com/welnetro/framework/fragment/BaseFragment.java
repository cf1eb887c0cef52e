/*
 * Base fragment that gives subclasses activity-launch helpers with a right-to-left slide
 * transition, a network check that shows a toast when offline, and a userVisible flag kept in step
 * with setUserVisibleHint. Each onCreate builds a new ActivityHelper for this fragment and stores
 * it in a static field that all instances share, so the field holds the helper of the most
 * recently created fragment. handleMessage is the MessageCallback hook and does nothing at this
 * level.
 */
package com.welnetro.framework.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.welnetro.framework.util.ActivityHelper;
import com.welnetro.framework.util.MessageCallback;
import com.welnetro.framework.util.ToastUtils;
import com.welnetro.guancha.R;

import java.util.Enumeration;
import java.util.Hashtable;

public class BaseFragment extends Fragment implements MessageCallback {

    /**
     * Resolved at runtime from the concrete class, so each subclass gets its own value;
     * MyCenterFragment uses it as both log tag and request tag.
     */
    public final String tag = getClass().getSimpleName();
    /**
     * Static, so it is overwritten by every onCreate of any subclass instance.
     */
    protected static ActivityHelper handler;
    protected boolean userVisible;

    /**
     * overridePendingTransition is called straight after startActivity so the slide animation
     * applies to this launch.
     */
    public void openActivityWithExtra(Class<?> cls, String key, String value) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(key, value);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Every key of extras becomes a string extra; a Hashtable holds no null keys or values, so
     * none reach the intent.
     */
    protected void openActivityWithExtras(Class<?> cls,
                                          Hashtable<String, String> extras) {
        Intent intent = new Intent(getActivity(), cls);
        Enumeration<String> keys = extras.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            intent.putExtra(key, extras.get(key));
        }
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Needs the fragment attached, since it goes through getActivity(); the toast is shown here so
     * callers that only skip work still inform the user.
     */
    public boolean isNetworkAvailable() {
        boolean isNetAvailable = false;
        ConnectivityManager manager = (ConnectivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself available; a null active
        // network counts as offline.
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            isNetAvailable = true;
        } else {
            ToastUtils.show(R.string.check_net);
        }
        return isNetAvailable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new helper is created and attached on every onCreate, replacing the one any earlier
        // instance stored.
        handler = new ActivityHelper(this);
        handler.attach(this);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads back the hint that super has just stored, so userVisible always matches the latest
        // call.
        if (this.getUserVisibleHint()) {
            // 相当于Fragment的onResume
            //对用户可见
            userVisible = true;
        } else {
            //相当于Fragment的onPause
            //对用户不可见
            userVisible = false;
        }
    }
}
