package com.meltarix.portal.ui.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The drawer's folder list; its adapter collapses it to the standard folders.
 */
public class CollapsableListView extends ListView {

    public CollapsableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
