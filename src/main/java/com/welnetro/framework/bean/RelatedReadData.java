/*
 * Pairs a title with a list of related news items.
 */
package com.welnetro.framework.bean;

import java.util.List;

public class RelatedReadData {
    public String title;
    public List<ReadItemData> relatedNews;
}
