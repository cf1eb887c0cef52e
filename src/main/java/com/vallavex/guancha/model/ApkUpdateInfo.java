/*
 * Static fields share local and server version details, update text, download location, package
 * and app names and an intent across the app; only status, default -1, is per instance.
 */
package com.vallavex.guancha.model;

import android.content.Intent;

public class ApkUpdateInfo {
	
	/**
	 * 本地版本信息*/
	public static int localVersionCode=0;
	public static String localVersionName=null;
	
	/**
	 * 服务器版本信息*/
	public static int serverVersionCode=0;
	public static String serverVersionName=null;
	public static String updateContent=null;
	public static String downloadURL=null;
	
	
	//文件下载的存储目录
	public static String downloadDir=null;
	public static String packageName=null;
	public static String appName=null;
	public static Intent updateIntent=null;
	
	/**
	 * Service返回状态，默认为-1
	 */
	public int status=-1;
}
