/*
 * Holds a theme's id, titles, two image URL fields, text, subscription state and favor count.
 */
package com.welnetro.framework.bean;

public class ThemeData {
    public String id;
    public String articleTitle;
    public String image_url;
    public String title;
    public String desc;
    public String summary;
    public String imageUrl;
    public int is_subscribe;
    public int favor_count;

    /**
     * Prints only id, title, articleTitle and imageUrl, each quoted, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "ThemeData{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", articleTitle='" + articleTitle + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
