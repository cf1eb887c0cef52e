/*
 * Serializable holder for the four user strings returned by login replies.
 */
package com.vallavex.guancha.oauth;

import java.io.Serializable;

public class HudongUserObject implements Serializable{
	public String hduser;//Cookie
	public String userId;//用户id
	public String userIden;
	public String userNick;//用户昵称
}
