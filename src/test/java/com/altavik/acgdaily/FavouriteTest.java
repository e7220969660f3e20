/*
 * Checks the favourites screen, which lists articles saved through DBHelper instead of fetching
 * them from the server. Rows are ordered by title, the list is rebuilt when the screen resumes,
 * and a tap opens the article with its saved values.
 */
package com.altavik.acgdaily;

import static com.altavik.acgdaily.AppHost.list;
import static com.altavik.acgdaily.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.altavik.acgdaily.utilities.DBHelper;
import com.altavik.acgdaily.view.FavouriteActivity;
import com.altavik.acgdaily.view.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {
    private String title(RecyclerView list, int position) {
        return AppHost.text(list, position, R.id.favourite_title).getText().toString();
    }

    @Test
    public void savedNewsListedByTitleReloadedOnResumeAndOpened() throws Exception {
        // Called only so the launcher has a server to load from; the favourites themselves come
        // from the local database.
        AppHost.server();
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertNews("z", "Zeta", "android.resource://com.altavik.acgdaily/drawable/star", "http://localhost/z");
        // Inserted after Zeta, so Alpha at row 0 below shows the order is by title, not by
        // insertion.
        db.insertNews("a", "Alpha", "android.resource://com.altavik.acgdaily/drawable/star", "http://localhost/a");
        shadowOf(AppHost.launch(new Intent())).clickMenuItem(R.id.menu_favourite);
        ActivityController<FavouriteActivity> screen = AppHost.follow(FavouriteActivity.class);
        RecyclerView list = list(screen.get(), R.id.favourite_recycler_view);
        assertEquals("Alpha", title(list, 0));
        assertEquals("Zeta", title(list, 1));

        // A row added between pause and resume must appear after resume, which shows the list
        // reloads from the database. Mid then sorts between Alpha and Zeta, at row 1.
        screen.pause();
        db.insertNews("m", "Mid", "android.resource://com.altavik.acgdaily/drawable/star", "http://localhost/m");
        screen.resume();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Mid", title(list, 1));

        row(list, 1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the stored id, title and news URL, with the URL under the sourceUrl
        // extra.
        assertEquals("m", intent.getStringExtra("objectId"));
        assertEquals("Mid", intent.getStringExtra("title"));
        assertEquals("http://localhost/m", intent.getStringExtra("sourceUrl"));
    }
}
