/*
 * Holds one friend's identity, avatar, type, uuid, gender, time and isRegister values.
 */
package com.welnetro.framework.bean;

public class FriendsData {
    public String userId;
    public String userIden;
    public String userNick;
    public String userAlias;
    public String userAvatar;
    public String friendType;
    public String friendUuid;
    public int userGender;
    public long time;
    public int isRegister;
}
