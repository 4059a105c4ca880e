package com.rallelio.walsworth.folioview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * The root of the reading view: the article, with the contents list in a drawer on the left.
 */
public class FolioDrawerLayout extends DrawerLayout {

    public FolioDrawerLayout(Context context) {
        super(context);
    }

    /**
     * Takes touches only while the drawer shows, so the activity gets the page's taps and flings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isDrawerVisible(Gravity.LEFT) && super.onTouchEvent(event);
    }
}
