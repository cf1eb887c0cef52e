/*
 * Pairs a share count with a user list; the count is stored apart from the list's size.
 */
package com.welnetro.framework.bean;

import java.util.List;

public class SharedData {
    public int share_count;
    public List<ShareItemData> share_user_list;
}
