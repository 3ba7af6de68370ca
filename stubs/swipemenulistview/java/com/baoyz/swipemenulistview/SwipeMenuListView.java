// Stand-in, not the real library: the app's layouts and CustOrderStatusRpt screens use
// com.baoyz.swipemenulistview.SwipeMenuListView, but no package registry reachable from this
// build serves that library. The app calls only ListView members on it and never adds a swipe
// menu, so this stand-in is a plain ListView with the constructors layout inflation calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
