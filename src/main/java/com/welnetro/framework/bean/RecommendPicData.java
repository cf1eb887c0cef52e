/*
 * Holds a recommended picture's id, article_type, image URL and title.
 */
package com.welnetro.framework.bean;

public class RecommendPicData {
    public String id;
    public int article_type;
    public String image_url;
    public String title;
}
