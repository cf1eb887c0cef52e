/*
 * Abstract fragment base that adds a cached rootView, visibility tracking that calls onVisible
 * each time the fragment becomes visible, and loading and dataPending flags for subclasses.
 * Subclasses implement loadData and override onCreateView; the default onCreateView returns a
 * placeholder TextView. onDestroyView detaches rootView from its parent so a later onCreateView
 * can return the same view. The three launch helpers repeat the BaseFragment versions.
 */
package com.welnetro.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetro.guancha.R;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fragment基类。一般的
 */
public abstract class NewBaseFragment extends BaseFragment {

    /**
     * Set by subclasses and kept across view destruction.
     */
    protected View rootView;
    /**
     * Kept separate from BaseFragment.userVisible; both are set by setUserVisibleHint.
     */
    protected boolean visibleToUser;
    /**
     * Starts false; subclasses read it in their onVisible guards.
     */
    protected boolean dataPending;
    /**
     * True while a subclass request is in flight; subclasses set and clear it.
     */
    protected boolean loading;


    @Override
    public void openActivityWithExtra(Class<?> cls, String key, String value) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(key, value);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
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

    @Override
    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Placeholder view showing simple text
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_blank_fragment);
        return textView;
    }

    @Override
    public void onDestroyView() {
        // Acts only on rootView; a subclass that caches its view in a different field detaches it
        // itself.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        super.onDestroyView();
    }

    protected abstract void loadData();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // visibleToUser is set before onVisible runs, so an override sees true; onVisible may run
        // before the view exists, so overrides check their own viewCreated.
        if (this.getUserVisibleHint()) {
            // 相当于Fragment的onResume
            //对用户可见
            visibleToUser = true;
            onVisible();
        } else {
            //相当于Fragment的onPause
            //对用户不可见
            visibleToUser = false;
        }
    }

    /**
     * Empty by default; called on every change to visible.
     */
    protected void onVisible() {

    }
}
