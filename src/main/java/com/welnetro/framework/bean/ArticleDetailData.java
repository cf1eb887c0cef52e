/*
 * Groups an article's archive info, theme, related titles, users, related news and up/down
 * booleans; lists stay null until assigned.
 */
package com.welnetro.framework.bean;

import java.util.List;

public class ArticleDetailData {
    public ArchiveInfo archiveInfo;
    public ThemeData theme;
    public List<RelatedTitle> related_titles;
    public List<ShareItemData> userList;
    public List<ReadItemData> related_news;
    public boolean up;
    public boolean down;
}
