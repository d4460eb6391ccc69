/* Stand-in for the SwipeMenuListView library's SwipeMenuCreator: fills the menu of each row. */
package com.elvodex.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
