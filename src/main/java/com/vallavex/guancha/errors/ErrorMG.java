/*
 * Application exception that can carry an error code in error_no alongside its message. The
 * throwError factories build instances but do not throw them. The Context variant looks the key up
 * in the asset file error.properties, which is loaded once and cached in a static field, and falls
 * back to the other_error string resource.
 */
package com.vallavex.guancha.errors;

import android.content.Context;

import com.welnetro.guancha.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ErrorMG extends Exception {

	private static final long serialVersionUID = 1L;

	public ErrorMG() {
		super();
	}

	public ErrorMG(String detailMessage) {
		super(detailMessage);
	}

	public ErrorMG(String err_no, String detailMessage) {
		super(detailMessage);
		error_no = err_no;
	}

	public ErrorMG(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ErrorMG(Throwable throwable) {
		super(throwable);
	}
	
	public String error_no = null;
	
	public static String other_error;

	private static Properties property = null;
	
	/**
	 * The first call loads the file; if opening or reading fails, the properties stay empty but
	 * are still cached, so every later lookup falls back to other_error.
	 */
	private static Properties getProperties(Context context){
		if (property == null) {
			property = new Properties();
			try {
				InputStream in = context.getAssets().open("error.properties");
				try {
					property.load(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Set only on that first load, so throwError(Context, String) must run before
			// other_error is read anywhere else.
			other_error = context.getString(R.string.other_error);
		}
		return property;
	}
	
	/**
	 * The key becomes error_no and the looked-up text becomes the message; the caller must throw
	 * the returned instance.
	 */
	public static ErrorMG throwError(Context context,String key) {
		return new ErrorMG(key,getProperties(context).getProperty(key, other_error));
	}
	
	public static ErrorMG throwError(String error) {
		return new ErrorMG(error);
	}
	
	public static ErrorMG throwError(String error_no, String error_info) {
		return new ErrorMG(error_no,error_info);
	}
}
