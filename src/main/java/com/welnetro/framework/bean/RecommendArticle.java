/*
 * Holds a recommended article's id, image, title and counts; friendViewPercent is a String, so
 * numeric use needs parsing.
 */
package com.welnetro.framework.bean;

public class RecommendArticle {
    public String ID;
    public String imgUrl;
    public String articleTitle;
    public int friendInteractiveCount;
    public String friendViewPercent;// 已经看过的比例
    public int viewCount;
    public int commentCount;
}
