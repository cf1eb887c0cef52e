/*
 * Holds one comment with its author's and replied-to user's identity fields; is_friend is a
 * String, not a boolean.
 */
package com.welnetro.framework.bean;

public class CommentData {
    public String uuid;
    public long time;
    public String content;
    public String userId;
    public String userAlias;
    public String userIden;
    public String userNick;
    public String avatar_url;
    public String reply_userAlias;
    public String reply_userIden;
    public String reply_userNick;
    public String is_friend;
}
