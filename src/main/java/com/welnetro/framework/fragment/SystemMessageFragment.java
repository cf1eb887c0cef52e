/*
 * Shows the system message screen by inflating fragment_syetem_message without attaching it to the
 * container; it adds no behaviour of its own.
 */
package com.welnetro.framework.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnetro.guancha.R;

/**
 * 系统消息
 */
public class SystemMessageFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_syetem_message, container, false);
	}
}
