/*
 * Holds a user's ids, mobile, names, three avatar fields, two gender values and isvip.
 */
package com.welnetro.framework.bean;

public class UserInfo {
    public String userId;
    public String mobile;
    public String userIden;
    public String userNick;
    public String userAlias;
    public String userAvatar;
    public String smallPortrait;
    public String portrait;
    public int userGender;
    public int gender;
    public int isvip;

}
