/*
 * Drives the recommendation channel on the second tab from end to end. The app signs its request,
 * the local server checks the signature, and rows appear newest first. A pull brings newer
 * articles to the top, scrolling to the end appends older ones, and a second launch first shows
 * the page kept from the first. Refused, non-JSON or unreachable answers leave the list empty. The
 * last test checks the digest and date helpers on their own.
 */
package com.valmelia.newslist.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.valmelia.news.info.NewsInfo;
import com.valmelia.news.mlistview.XListView;
import com.valmelia.news.utils.GetSubsidiaryUtils;
import com.valmelia.qczl_news.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel from the recommendation API (tab 1, 科技), reached through the HTTP proxy. */
public class RecommendChannelTest extends NewsAppTestBase {

    /**
     * A is an hour older than B, and the server sorts newest first, so B is listed before A.
     */
    private static final String A = article("科技", "a", "2026-12-15 08:00:00");
    private static final String B = article("科技", "b", "2026-12-15 09:00:00");

    /**
     * Passing false jumps straight to the tab without the scroll animation.
     */
    private void openRecommendTab() {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
    }

    /** Serves A and B, starts the app and waits for the tab's first load. */
    private void loadAAndB() throws Exception {
        serve(A, B);
        launch();
        openRecommendTab();
        // The wait covers the request on its background thread and the callback posted back to the
        // main looper.
        waitFor(() -> titles(1).size() == 2);
    }

    @Test
    public void aSignedRequestGivesRowsAndPullingAddsNewOnesFirst() throws Exception {
        loadAAndB();
        assertEquals(List.of("Tb", "Ta"), titles(1));
        NewsInfo row = (NewsInfo) list(1).getItemAtPosition(2);
        // The server builds the image address from the Host header it receives. The app's original
        // host therefore shows up here, even though the request was answered locally through the
        // proxy.
        assertEquals("http://o.go2yd.com/images/b.png", row.getImages().get(0));
        View overlay = tab(1).getView().findViewById(R.id.public_dialog);
        // The overlay is shown by hand, so its turning GONE marks the pull's answer as handled
        // even when no rows change.
        overlay.setVisibility(View.VISIBLE);
        pull(list(1), 300); // nothing new comes
        waitFor(() -> overlay.getVisibility() == View.GONE);
        // The new article is an hour newer than B, so the server lists it first.
        write(A, B, article("科技", "c", "2026-12-15 10:00:00"));
        pull(list(1), 300);
        // The new row goes above those already shown. A and B are not repeated, partly because the
        // server skips ids it has already given to the same user id.
        waitFor(() -> titles(1).equals(List.of("Tc", "Tb", "Ta")));
    }

    @Test
    public void scrollingToTheEndAppendsWhatComesNext() throws Exception {
        loadAAndB();
        // This article is a day older than A, so the server lists it last.
        write(A, B, article("科技", "z", "2026-12-14 08:00:00"));
        XListView list = list(1);
        // Selecting the last position, the footer, brings the end of the list into view.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // The scroll listener is called directly with the idle state that ends a real scroll.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The older article is appended after the rows already shown.
        waitFor(() -> titles(1).equals(List.of("Tb", "Ta", "Tz")));
    }

    @Test
    public void theCachedPageShowsAtOnceAndMergesWithoutDoubles() throws Exception {
        loadAAndB();
        // Restarting on the same file gives a new port, so serve writes UrlIp and the proxy again.
        // The new server also has no record of ids it has already given.
        server.stop();
        serve(data);
        write(A, B, article("科技", "c", "2026-12-15 10:00:00"));
        launch();
        openRecommendTab();
        // Checked without waiting, so these rows come before any answer from the new server.
        assertEquals(List.of("Tb", "Ta"), titles(1));
        // The new server sends A and B again along with C. The list still holds each article once,
        // with C on top.
        waitFor(() -> titles(1).equals(List.of("Tc", "Tb", "Ta")));
    }

    @Test
    public void aRefusedBrokenOrMissingAnswerGivesNoRows() throws Exception {
        serve(A, B);
        launch();
        // With a different app_key, the app's secretkey no longer matches the one the server
        // derives from its own key, so the server answers with a failed status.
        tab(1).app_key = "not the app's key";
        View overlay = tab(1).getView().findViewById(R.id.public_dialog);
        openRecommendTab();
        waitFor(() -> overlay.getVisibility() == View.GONE);
        assertTrue(titles(1).isEmpty());
        overlay.setVisibility(View.VISIBLE);
        // The server answers any path under /images/ with a PNG.
        tab(1).uploadurl = "http://o.go2yd.com/images/"; // an answer that isn't JSON
        pull(list(1), 300);
        waitFor(() -> overlay.getVisibility() == View.GONE);
        // With the server stopped, the next pull cannot connect at all, and the test then waits
        // for the no-news text.
        server.stop();
        pull(list(1), 300);
        waitFor(() -> tab(1).getView().findViewById(R.id.nonewstext).getVisibility() == View.VISIBLE);
        // Asking for more after the failures has to finish without throwing. The test checks
        // nothing after this.
        shadowOf(list(1)).getOnScrollListener().onScrollStateChanged(list(1), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void signingAndDatesFollowTheApisRules() {
        // Known MD5 and SHA-1 digests of "abc" as lowercase hex, and the MD5 of a non-ASCII
        // string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GetSubsidiaryUtils.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", GetSubsidiaryUtils.encryptToSHA("abc"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", GetSubsidiaryUtils.md5("中文"));
        // Formatting the current time and parsing it back has to land within 2 s of the clock.
        long now = GetSubsidiaryUtils.getStringToDate(GetSubsidiaryUtils.getCurDate());
        assertTrue(Math.abs(System.currentTimeMillis() - now) < 2000);
        // Two times one minute apart differ by 60000 ms.
        assertEquals(60000, GetSubsidiaryUtils.getStringToDate("2026-12-15 08:01:00")
                - GetSubsidiaryUtils.getStringToDate("2026-12-15 08:00:00"));
        // Text that does not parse gives 0 rather than an exception.
        assertEquals(0, GetSubsidiaryUtils.getStringToDate("not a date"));
    }
}
