package com.valmelia.newslist.view;

import android.widget.AbsListView;

/** 主页头图与各栏目列表之间的滚动联动 */
public interface ScrollTabHolder {

    /** 页面切换过来时，按头图还露出的高度对齐列表 */
    void adjustScroll(int scrollHeight);

    /** 第 pagePosition 页的列表滚动了 */
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
