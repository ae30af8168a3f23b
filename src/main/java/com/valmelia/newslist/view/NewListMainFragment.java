/*
 * Builds the channel pager and the shared header picture above it. Channel settings come from four
 * parallel string arrays indexed by tab position. Each page is a list fragment that reports its
 * scrolls back here: onScroll moves the header along with the visible list's spacer row, and
 * onPageSelected swaps the picture and tells the new page how much header still shows.
 */
package com.valmelia.newslist.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.valmelia.news.adapter.NewsListAdapter;
import com.valmelia.qczl_news.R;

/** 主页：每个栏目一页，页上方是随列表滚动的头图 */
public class NewListMainFragment extends Fragment implements ScrollTabHolder, ViewPager.OnPageChangeListener {

    /** 3.0 以前的系统上，用触摸事件在 ViewPager 与列表之间传递滚动 */
    public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /** 新闻后台地址，取自 news_data 中的 UrlIp，没有时取 R.string.url_ip */
    public static String mUrlIp = "";
    private String[] mChannelIds;
    private String[] mTitles;
    private String[] mNatives;
    private String[] mImageUrls;
    private ViewPager mViewPager;
    private ImageView mHeader;
    private SparseArray<ScrollTabHolder> mScrollTabHolders = new SparseArray<ScrollTabHolder>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences preferences = getActivity().getSharedPreferences("news_data", Context.MODE_PRIVATE);
        // A stored address wins over the resource default, and writing it back makes sure the key
        // exists after the first start.
        mUrlIp = preferences.getString("UrlIp", getString(R.string.url_ip));
        preferences.edit().putString("UrlIp", mUrlIp).commit();
        Resources res = getResources();
        // These must each have one entry per tab, since getCount uses only the titles' length.
        mChannelIds = res.getStringArray(R.array.channel_ids);
        mTitles = res.getStringArray(R.array.channel_titles);
        mNatives = res.getStringArray(R.array.channel_natives);
        mImageUrls = res.getStringArray(R.array.channel_image_urls);

        View v = inflater.inflate(R.layout.fragment_main, container, false);
        mHeader = v.findViewById(R.id.header);
        mViewPager = v.findViewById(R.id.pager);
        mViewPager.setAdapter(new ChannelPagerAdapter(getFragmentManager()));
        mViewPager.setOnPageChangeListener(this);
        // The first tab's picture is set up here because onPageSelected is not called for the
        // initial page.
        showHeader(0);
        return v;
    }

    private void showHeader(int position) {
        // An empty entry hides the header; otherwise only the first of its comma-separated paths
        // is loaded, with mUrlIp in front.
        if (TextUtils.isEmpty(mImageUrls[position])) {
            mHeader.setVisibility(View.GONE);
        } else {
            mHeader.setVisibility(View.VISIBLE);
            NewsListAdapter.loadImage(mHeader, mUrlIp + mImageUrls[position].split(",")[0]);
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                         int pagePosition) {
        // Only the page in view drives the header; scrolls of neighbouring pages are ignored.
        if (mViewPager.getCurrentItem() != pagePosition) {
            return;
        }
        // 位置 1 是列表里头图的占位，它滚上去多少，头图就上移多少
        View space = view.getChildAt(1 - firstVisibleItem);
        // With firstVisibleItem 0 the spacer is child 1, with 1 it is child 0, and beyond that it
        // has scrolled off, so the header hides fully; spacer top -30 gives translationY -30.
        int scrollY = firstVisibleItem > 1 ? mHeader.getHeight() : space == null ? 0 : -space.getTop();
        mHeader.setTranslationY(-Math.max(0, Math.min(scrollY, mHeader.getHeight())));
    }

    @Override
    public void onPageSelected(int position) {
        showHeader(position);
        ScrollTabHolder holder = mScrollTabHolders.get(position);
        if (holder != null) {
            // Passes how much of the header still shows: height 200 with translationY -50 gives
            // 150, and a hidden header gives 0.
            holder.adjustScroll(mHeader.getVisibility() == View.VISIBLE
                    ? (int) (mHeader.getHeight() + mHeader.getTranslationY()) : 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class ChannelPagerAdapter extends FragmentPagerAdapter {

        private final String mClientInfo = "{\"model\":\"" + Build.MODEL + "\",\"os_version\":\""
                + Build.VERSION.RELEASE + "\"}";

        ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the text "true", in any case, marks a channel as own-backend.
            ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) SampleListFragment.newInstance(position,
                    mChannelIds[position], mImageUrls[position], Boolean.parseBoolean(mNatives[position]),
                    mTitles[position], mClientInfo);
            fragment.setScrollTabHolder(NewListMainFragment.this);
            // FragmentPagerAdapter calls getItem only for pages it hasn't created yet, so a
            // restored page may be missing from this map; onPageSelected allows for that.
            mScrollTabHolders.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
