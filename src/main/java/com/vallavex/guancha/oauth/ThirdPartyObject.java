/*
 * Serializable record of one third-party authorisation: type number, returned user id and name,
 * token with lifetime and grant time as strings, and a state starting at -1.
 */
package com.vallavex.guancha.oauth;

import java.io.Serializable;

public class ThirdPartyObject implements Serializable {
	public int id = 0; // 3rd类型
	public String uid = null; // 返回的用户Id
	public String name = null; // 返回的用户的名字
	public int authorize_state = -1; // 授权状态
	public String access_token = null; // 访问在api字符串
	public String access_token_life = null; // 最大的授权token的使用期限
	public String authorize_time = null; // 授权的时间
	
	public ThirdPartyObject() {}
	
	public ThirdPartyObject (int type, int state) {
		id = type;
		authorize_state = state;
	}
}
