/*
 * Holds an article's id, title, image, three counters and the createDate and createData values.
 */
package com.welnetro.framework.bean;

public class ArticleData {
    public String id;
    public String title;
    public String imageUrl;
    public int commentCount;
    public int favorCount;
    public int shareCount;
    public long createDate;
    public long createData;
}
