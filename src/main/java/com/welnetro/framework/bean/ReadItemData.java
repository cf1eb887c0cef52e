/*
 * Holds an item's id with two separate title strings, doc_title and title.
 */
package com.welnetro.framework.bean;

public class ReadItemData {
    public String id;
    public String doc_title;
    public String title;
}
