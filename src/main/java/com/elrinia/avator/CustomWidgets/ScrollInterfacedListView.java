package com.elrinia.avator.CustomWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The voucher list of the ledger report. It behaves as a plain ListView; the constructors are the
 * ones layout inflation calls.
 */
public class ScrollInterfacedListView extends ListView {

    public ScrollInterfacedListView(Context context) {
        super(context);
    }

    public ScrollInterfacedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollInterfacedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
