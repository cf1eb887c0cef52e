/*
 * Pairs a theme with its list of recommended items.
 */
package com.welnetro.framework.bean;

import java.util.ArrayList;

public class SubjectData {
    public ThemeData theme;
    public ArrayList<RecommendItemData> list;
}
