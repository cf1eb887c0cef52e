/*
 * Holds a subscribing user's identity, avatar fields and two time values.
 */
package com.welnetro.framework.bean;

public class SubscribeItemData {
    public String userId;
    public String userAlias;
    public String userNick;
    public long subscribeTime;
    public String userAvatar;
    public long time;
    public String avatar_url;
}
