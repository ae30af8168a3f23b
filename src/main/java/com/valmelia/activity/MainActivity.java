/*
 * Hosts the news main fragment as the whole content view.
 */
package com.valmelia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valmelia.newslist.view.NewListMainFragment;

/** 启动页：显示各栏目新闻的主页 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on restore, where the fragment manager re-adds the fragment itself; adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NewListMainFragment()).commit();
        }
    }
}
