/*
 * Holds a publishing user's id, alias, nickname, time and avatar URL.
 */
package com.welnetro.framework.bean;

public class PubData {
    public String userId;
    public String userAlias;
    public String userNick;
    public long time;
    public String avatar_url;
}
