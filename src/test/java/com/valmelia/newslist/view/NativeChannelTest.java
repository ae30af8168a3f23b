/*
 * Robolectric tests of tab 0, which reads channel key 1 from the app's own backend: first load,
 * cached start, pull to refresh, paging, empty and failed answers, and the parser's null and error
 * cases.
 */
package com.valmelia.newslist.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.valmelia.news.mlistview.XListView;
import com.valmelia.news.utils.MyParse;
import com.valmelia.qczl_news.R;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel from the app's own backend (tab 0, key 1). */
public class NativeChannelTest extends NewsAppTestBase {

    /** Articles n0 (newest) to n(count - 1) of channel 1. */
    private static String[] articles(int count) {
        String[] articles = new String[count];
        for (int i = 0; i < count; i++) {
            // Minutes count down from 59, so n0 is the newest; %02d keeps the yyyy-MM-dd HH:mm:ss
            // shape.
            articles[i] = article("1", "n" + i, String.format("2026-12-15 08:%02d:00", 59 - i));
        }
        return articles;
    }

    @Test
    public void showsTheBackendsRowsOnceLoaded() throws Exception {
        serve(articles(3));
        launch();
        View overlay = tab(0).getView().findViewById(R.id.public_dialog);
        // The loading overlay shows at once and hides when the rows arrive.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        waitFor(() -> titles(0).size() == 3);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(List.of("Tn0", "Tn1", "Tn2"), titles(0));
        // Child 2 is the first article, after the two list headers.
        View row = list(0).getChildAt(2);
        assertEquals("Sn0", text(row, R.id.news_author));
        assertEquals("2026-12-15 08:59:00", text(row, R.id.news_time));
        // A fresh article shows zero reads.
        assertEquals("阅读 0", text(row, R.id.news_traffic));
        waitFor(() -> ((ImageView) row.findViewById(R.id.news_image)).getDrawable() != null);
        // Three rows are fewer than a page of ten, so the footer stays hidden.
        assertEquals(View.GONE, list(0).findViewById(R.id.xlistview_footer_hint).getVisibility());
    }

    @Test
    public void showsTheCachedPageAtOnceOnTheNextStart() throws Exception {
        serve(articles(2));
        launch();
        waitFor(() -> titles(0).size() == 2);
        write(article("1", "new", "2026-12-16 09:00:00"));
        launch();
        // The second start shows the previous run's rows before the fresh answer arrives.
        assertEquals(List.of("Tn0", "Tn1"), titles(0));
        waitFor(() -> titles(0).equals(List.of("Tnew")));
        // A corrupt cached page must not block the fresh load.
        activity.getSharedPreferences("news_data", Context.MODE_PRIVATE).edit().putString("info_data1", "<html>").commit();
        launch();
        waitFor(() -> titles(0).equals(List.of("Tnew")));
    }

    @Test
    public void pullingPastTheThresholdReloadsPageOne() throws Exception {
        serve(articles(2));
        launch();
        waitFor(() -> titles(0).size() == 2);
        write(article("1", "new", "2026-12-16 09:00:00"), articles(2)[0], articles(2)[1]);
        // A short pull stays below the threshold, so the hint is unchanged and nothing reloads.
        pull(list(0), 60);
        assertEquals("下拉刷新", text(list(0), R.id.xlistview_header_hint));
        // A long pull refreshes page one and resets the last-update time to now.
        pull(list(0), 300);
        waitFor(() -> titles(0).equals(List.of("Tnew", "Tn0", "Tn1")));
        assertEquals("上次更新：刚刚", text(list(0), R.id.xlistview_header_time));
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPage() throws Exception {
        serve(articles(12));
        launch();
        // The page size is ten, so two of the twelve articles wait for the next page.
        waitFor(() -> titles(0).size() == 10);
        XListView list = list(0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_hint).getVisibility());
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        String urlIp = NewListMainFragment.mUrlIp;
        NewListMainFragment.mUrlIp = urlIp + "images/"; // a page that isn't JSON
        // This first load-more gets a non-JSON answer; afterwards the address is restored and idle
        // events are repeated until the two remaining rows are appended.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        NewListMainFragment.mUrlIp = urlIp;
        waitFor(() -> {
            listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return titles(0).size() == 12;
        });
        assertEquals(Arrays.asList("Tn10", "Tn11"), titles(0).subList(10, 12));
    }

    @Test
    public void anEmptyAnswerShowsNoNewsAndATapReloads() throws Exception {
        // Only channel 9 has articles, so tab 0 gets an empty answer.
        serve(article("9", "other", "2026-12-15 08:00:00"));
        launch();
        View noNews = tab(0).getView().findViewById(R.id.nonewstext);
        waitFor(() -> noNews.getVisibility() == View.VISIBLE);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        noNews.performClick();
        // A tap and a pull without a network toast different messages.
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        pull(list(0), 300);
        waitFor(() -> "网络无连接".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        write(articles(1));
        // With the network back, a tap shows the loading overlay again and then the new row.
        noNews.performClick();
        assertEquals(View.VISIBLE, tab(0).getView().findViewById(R.id.public_dialog).getVisibility());
        waitFor(() -> titles(0).size() == 1);
        assertEquals(View.GONE, noNews.getVisibility());
    }

    @Test
    public void aBackendThatIsDownShowsNoNews() throws Exception {
        serve(articles(1));
        // The backend is stopped before launch, so the first request fails.
        server.stop();
        launch();
        waitFor(() -> tab(0).getView().findViewById(R.id.nonewstext).getVisibility() == View.VISIBLE);
        assertTrue(titles(0).isEmpty());
    }

    @Test
    public void anAnswerWithoutNewsParsesToNullAndBrokenJsonThrows() throws Exception {
        // An empty data array gives null, while non-JSON input throws JSONException.
        assertNull(MyParse.NewsInfoParser("{\"data\":[]}"));
        try {
            MyParse.NewsInfoParser("<html>");
            throw new AssertionError("no JSONException");
        } catch (JSONException expected) {
        }
    }
}
