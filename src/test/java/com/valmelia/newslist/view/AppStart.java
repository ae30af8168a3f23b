/*
 * Starts the app on articles from the file named by the data system property (stubs/news.tsv by
 * default) and waits for the current tab to fill. It then prints every tab title, starring the
 * current one, followed by that tab's titles indented.
 */
package com.valmelia.newslist.view;

import android.support.v4.view.ViewPager;

import com.valmelia.qczl_news.R;

import org.junit.Test;

import java.nio.file.Path;

/** The start (README): the stand-in on -Ddata, MainActivity; prints the tabs and the visible tab's rows. */
public class AppStart extends NewsAppTestBase {

    @Test
    public void start() throws Exception {
        serve(Path.of(System.getProperty("data", "stubs/news.tsv")));
        launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        waitFor(() -> !titles(pager.getCurrentItem()).isEmpty());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println((i == pager.getCurrentItem() ? "* " : "  ") + pager.getAdapter().getPageTitle(i));
        }
        for (String title : titles(pager.getCurrentItem())) {
            System.out.println("    " + title);
        }
    }
}
