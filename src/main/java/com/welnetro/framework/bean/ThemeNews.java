/*
 * Holds a theme news entry's subscription state, id, two titles, favor count, image and summary.
 */
package com.welnetro.framework.bean;

public class ThemeNews {
    public int is_subscribe;
    public String id;
    public String doc_title;
    public String article_title;
    public int favor_count;
    public String image_url;
    public String summary;
}
