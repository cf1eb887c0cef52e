/*
 * Package-access user record: identifier, nickname, picture URL, a byte icon value and gender.
 */
package com.vallavex.guancha.model;

public class UserInfo {
	
	String user_iden=null;
	String user_nick=null;
	String user_pic_url=null;
	
	byte user_icon=0;
	int user_gender=0;
}
