/* Stand-in for the SwipeMenuListView library's SwipeMenu (not served by a registry): the menu items of one row. */
package com.elvodex.swipemenulistview;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {}

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
