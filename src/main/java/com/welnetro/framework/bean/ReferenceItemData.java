/*
 * Holds one feed entry keyed by objType and feedId; comment is an ArrayList while the other
 * collections are List.
 */
package com.welnetro.framework.bean;

import java.util.ArrayList;
import java.util.List;

public class ReferenceItemData {
    public int objType;
    public String feedId;
    public ArticleData article;
    public List<PubData> pub;
    public ThemeData theme;
    public List<ShareData> share;
    public List<SubscribeItemData> subscribe;
    public ArrayList<CommentData> comment;
}
