/*
 * Stand-in for the old package of ListViewAnimations' ScaleInAnimationAdapter: hands on to the served
 * 2.6.0 class, with the setListView that the app calls.
 */
package com.haarman.listviewanimations.adapter.prepared;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class ScaleInAnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter {

    public ScaleInAnimationAdapter(BaseAdapter baseAdapter, float scaleFrom) {
        super(baseAdapter, scaleFrom);
    }

    public void setListView(AbsListView listView) {
        setAbsListView(listView);
    }
}
