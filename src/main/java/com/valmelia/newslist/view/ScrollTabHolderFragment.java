/*
 * Base for channel pages: every visibility change stores isVisible and calls LazyLoad, which must
 * check both visibility and its views itself, because the hint can arrive before the view exists.
 */
package com.valmelia.newslist.view;

import android.support.v4.app.Fragment;

public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;
    /** 是否是用户正看着的那一页 */
    protected boolean isVisible;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        LazyLoad();
    }

    /** 页面可见且视图已建好时加载数据 */
    public abstract void LazyLoad();
}
