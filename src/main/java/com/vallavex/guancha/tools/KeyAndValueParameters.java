/*
 * Collects request parameters in insertion order; duplicate keys are kept as separate pairs.
 */
package com.vallavex.guancha.tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 按加入顺序保存的请求参数；值已由调用方编码，Utils.encodeUrl 原样拼接
 */
public class KeyAndValueParameters {

	/**
	 * Package-private so Utils can iterate the list directly.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void add(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
	}
}
