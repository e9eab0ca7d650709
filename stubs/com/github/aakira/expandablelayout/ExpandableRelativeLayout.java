package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Small replacement for the expandable layout library, which is not served: a RelativeLayout
 * that toggle() shows or hides and collapse() hides, without animation. It starts as the layout
 * file sets its visibility.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void collapse() {
        setVisibility(View.GONE);
    }
}
