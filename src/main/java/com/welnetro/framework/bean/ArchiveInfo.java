/*
 * Plain data holder for the is_link value, link and image URLs, and summary text.
 */
package com.welnetro.framework.bean;

public class ArchiveInfo {
    public int is_link;
    public String link_url;
    public String img_url;
    public String summary;
}
