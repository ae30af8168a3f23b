/*
 * End-to-end Robolectric base for the app. Each test starts a NewsServer on a free local port over
 * a temporary tab-separated data file. It points the app's saved UrlIp preference and the JVM's
 * HTTP proxy at that server, then launches MainActivity. It then advances the main looper until
 * the wanted rows appear. In the tests, serve runs before launch, so the preference and the proxy
 * are already set when the activity starts.
 */
package com.valmelia.newslist.view;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valmelia.activity.MainActivity;
import com.valmelia.news.info.NewsInfo;
import com.valmelia.news.mlistview.XListView;
import com.valmelia.qczl_news.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.NewsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from MainActivity on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class NewsAppTestBase {

    /**
     * The file the server reads. The server rereads it on every request, so a call to write
     * between steps changes what the next request gets.
     */
    protected Path data;
    protected NewsServer server;
    protected MainActivity activity;

    /** A line of the stand-in's data; the title is "T" + id. */
    protected static String article(String channel, String id, String date) {
        // The fields are tab-separated: channel, id, title, source, date, url, image path. For id
        // "a", the title is "Ta", the source "Sa" and the image path "images/a.png".
        return channel + "\t" + id + "\tT" + id + "\tS" + id + "\t" + date + "\thttp://example.com/" + id + "\timages/" + id + ".png";
    }

    protected void write(String... articles) throws Exception {
        // Replaces the whole file rather than appending, so a test that adds an article has to
        // pass the earlier ones again.
        Files.write(data, List.of(articles));
    }

    /** Starts the stand-in on the data and points UrlIp and the HTTP proxy at it. */
    protected void serve(Path dataFile) throws Exception {
        data = dataFile;
        // Port 0 lets the system pick a free port, which getPort then reads back.
        server = new NewsServer(0, data);
        // HttpURLConnection follows these proxy properties. Requests it makes to outside hosts
        // therefore also reach the local server, which still sees the original Host header.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        // commit writes synchronously, unlike apply, so the address is stored before launch reads
        // any preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("news_data", Context.MODE_PRIVATE).edit()
                .putString("UrlIp", "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    protected void serve(String... articles) throws Exception {
        // The data path has to be set before write uses it. The server therefore starts on an
        // empty temporary file, and the articles are written to it afterwards.
        serve(Files.createTempFile("news", ".tsv"));
        write(articles);
    }

    @After
    public void stopServer() {
        // A test that fails or returns before serve leaves server null.
        if (server != null) {
            server.stop();
        }
    }

    protected void launch() {
        // setupActivity takes the activity through create, start and resume and makes it visible.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Runs the main looper, 100 ms a step, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds. Each round sleeps 10 ms of real time so the HTTP threads can run,
        // then moves the looper's clock 100 ms and runs what is due. That comes to about 5 s of
        // real time and 50 s of looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks once more, so a condition that becomes true during the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected SampleListFragment tab(int position) {
        // The tag joins the pager's id and the tab position. findFragmentByTag gives null when no
        // fragment has that tag, and the cast passes the null on.
        return (SampleListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    protected XListView list(int position) {
        return tab(position).getView().findViewById(R.id.listView);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger pulls the view down. */
    protected static void pull(View view, int distance) {
        // All three events are at x 10. The down is at y 100, and the move and up are distance
        // pixels lower, so pull(list, 300) ends at y 400.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 + distance, 0));
    }

    /** The titles of a tab's rows, after the two headers and before the footer. */
    protected List<String> titles(int position) {
        XListView list = list(position);
        List<String> titles = new ArrayList<>();
        // Positions 0 and 1 are headers and the last position is the footer. With two articles,
        // getCount is 5 and only positions 2 and 3 are read. A list with no adapter yet gives an
        // empty list.
        for (int i = 2; list.getAdapter() != null && i < list.getCount() - 1; i++) {
            titles.add(((NewsInfo) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }
}
