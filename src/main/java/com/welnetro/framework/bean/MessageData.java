/*
 * Bundles an article, a comment and two UserInfo entries, user and atUser.
 */
package com.welnetro.framework.bean;

public class MessageData {
    public ArticleData article;
    public CommentData comment;
    public UserInfo user;
    public UserInfo atUser;
}
