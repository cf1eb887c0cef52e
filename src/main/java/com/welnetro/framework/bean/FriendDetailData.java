/*
 * Holds one friend feed entry that can carry an article, a comment or a theme, plus three
 * timestamps, obj_type and _id.
 */
package com.welnetro.framework.bean;

public class FriendDetailData {
    public ArticleData article;
    public CommentData comment;
    public ThemeData theme;
    public long share_time;
    public long subscribe_time;
    public long pub_time;
    public int obj_type;
    public String _id;

    /**
     * Prints every field except _id; article and comment show Object's default identity text
     * because their classes don't override toString.
     */
    @Override
    public String toString() {
        return "FriendDetailData{" +
                "article=" + article +
                ", comment=" + comment +
                ", theme=" + theme +
                ", share_time=" + share_time +
                ", subscribe_time=" + subscribe_time +
                ", pub_time=" + pub_time +
                ", obj_type=" + obj_type +
                '}';
    }
}
