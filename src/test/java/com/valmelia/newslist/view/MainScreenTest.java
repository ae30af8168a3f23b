/*
 * Robolectric tests of the main screen: lazy loading per tab, the header picture following
 * whichever list is in view, and opening an article.
 */
package com.valmelia.newslist.view;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valmelia.activity.WebActivity;
import com.valmelia.news.mlistview.XListView;
import com.valmelia.qczl_news.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, the header above them and opening an article. */
public class MainScreenTest extends NewsAppTestBase {

    private ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    @Test
    public void aTabLoadsWhenItIsFirstShown() throws Exception {
        serve(article("1", "n", "2026-12-15 08:00:00"), article("科技", "k", "2026-12-15 08:00:00"));
        launch();
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals("科技", pager().getAdapter().getPageTitle(1));
        // Tab 1 stays empty until it is shown, proving that pages load only when visible.
        waitFor(() -> titles(0).size() == 1);
        assertTrue(titles(1).isEmpty());
        pager().setCurrentItem(1, false);
        waitFor(() -> titles(1).equals(List.of("Tk")));
    }

    @Test
    public void theHeaderMovesWithTheVisibleListAndNewPagesAlignToIt() throws Exception {
        // Ten articles for channel key 1 (tab 0) and ten for 科技 (tab 1), at minutes 10 to 29.
        String[] articles = new String[20];
        for (int i = 0; i < 20; i++) {
            articles[i] = article(i < 10 ? "1" : "科技", "a" + i, "2026-12-15 08:" + (10 + i) + ":00");
        }
        serve(articles);
        launch();
        View header = activity.findViewById(R.id.header);
        waitFor(() -> titles(0).size() == 10);
        pager().setCurrentItem(1, false);
        waitFor(() -> titles(1).size() == 10);
        // Puts the spacer row at top -30, so the header should move up 30.
        list(1).setSelectionFromTop(1, -30);
        waitFor(() -> header.getTranslationY() == -30);
        pager().setCurrentItem(0, false);
        list(0).setSelectionFromTop(1, -50);
        waitFor(() -> header.getTranslationY() == -50);
        pager().setCurrentItem(1, false);
        // Back on tab 1, its list is realigned to the 50 px the header moved on tab 0, within one
        // divider.
        waitFor(() -> Math.abs(list(1).getChildAt(0).getTop() + 50) <= list(1).getDividerHeight());
        assertEquals(list(1).getChildAt(0).getTop(), header.getTranslationY(), 0);
        pager().setCurrentItem(2, false);
        // Tab 2 has no header picture, so the header hides and the spacer row collapses to height
        // 0.
        assertEquals(View.GONE, header.getVisibility());
        waitFor(() -> list(2).getChildCount() > 1 && list(2).getChildAt(1).getHeight() == 0);
    }

    @Test
    public void tappingARowOpensItsPageAndCountsTheRead() throws Exception {
        serve(article("1", "n", "2026-12-15 08:00:00"));
        launch();
        waitFor(() -> titles(0).size() == 1);
        XListView list = list(0);
        // Child 2 and position 2 are the first article, after the refresh header and the spacer.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://example.com/n?onapp=yes", intent.getStringExtra("url"));
        assertEquals("images/n.png", intent.getStringExtra("share_img"));
        // The read count rises from 0 to 1 after the tap.
        waitFor(() -> text(list.getChildAt(2), R.id.news_traffic).equals("阅读 1"));
        // The started intent is replayed into a real WebActivity to check which URL is actually
        // loaded.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://example.com/n?onapp=yes", shadowOf(webView).getLastLoadedUrl());
    }
}
