/*
 * Holds a title to display and a separate title used for linking.
 */
package com.welnetro.framework.bean;

public class RelatedTitle {
    public String showTitle;
    public String linkTitle;
}
