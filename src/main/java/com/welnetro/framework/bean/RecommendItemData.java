/*
 * One recommended list entry; SubjectActivity keeps these in the list its RecommendAdapter reads.
 */
package com.welnetro.framework.bean;

public class RecommendItemData {
    public String id;
    public String title;
    public int comment_count;
    public int view_count;
    public String image_url;
    public String friend_view_percent;// 已经看过的比例
    public int friend_interactive_count;
}
