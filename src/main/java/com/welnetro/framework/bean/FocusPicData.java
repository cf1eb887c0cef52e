/*
 * Holds a focus picture's id, image URL and title.
 */
package com.welnetro.framework.bean;

public class FocusPicData {
    public String id;
    public String image_url;
    public String title;
}
