/*
 * Holds a sharing user's portrait and userIden strings.
 */
package com.welnetro.framework.bean;

public class ShareItemData {
    public String userPortrait;
    public String userIden;
}
