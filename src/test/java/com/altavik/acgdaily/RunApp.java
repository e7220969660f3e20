/*
 * Launches the app against the BackendlessServer and prints the window title, the number of rows
 * in the list adapter, and the title of each row currently laid out.
 */
package com.altavik.acgdaily;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.altavik.acgdaily.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README): runs the launcher activity against the stand-in
 * server and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        AppHost.server();
        MainActivity activity = AppHost.launch(new Intent());
        RecyclerView list = AppHost.list(activity, R.id.news_recycler_view);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("News rows: " + list.getAdapter().getItemCount());
        // Walks only the attached child views, which can be fewer than the adapter's count. Each
        // row has one of two title views, so the other is tried when the first is missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.news_title);
            if (title == null) {
                title = list.getChildAt(i).findViewById(R.id.news_two_title);
            }
            System.out.println("  " + title.getText());
        }
    }
}
