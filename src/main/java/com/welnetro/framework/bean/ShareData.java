/*
 * Holds a sharing user's id, alias, nickname, two avatar fields and two time values.
 */
package com.welnetro.framework.bean;

public class ShareData {
    public String userId;
    public String userAlias;
    public String userNick;
    public String userAvatar;
    public String avatar_url;
    public long time;
    public long shareTime;
}
