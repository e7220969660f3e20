/*
 * Checks the launcher's news list against the server's News table, which the assertions show holds
 * 35 rows. That makes a first page of 30, newest first, and 5 more on scrolling to the end. Row p
 * of the first page carries number 35 − p, so row 2 is Feature 33 and row 5 is Sponsored 30. Pull
 * to refresh, read marking, the ad, a where clause and failure toasts are driven as a user would
 * trigger them.
 */
package com.altavik.acgdaily;

import static com.altavik.acgdaily.AppHost.list;
import static com.altavik.acgdaily.AppHost.row;
import static com.altavik.acgdaily.AppHost.text;
import static com.altavik.acgdaily.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altavik.acgdaily.stubs.BackendlessServer;
import com.altavik.acgdaily.utilities.DBHelper;
import com.altavik.acgdaily.view.MainActivity;
import com.altavik.acgdaily.view.WebPageActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
    private BackendlessServer server;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
    }

    private void start(Intent intent) throws Exception {
        activity = AppHost.launch(intent);
        list = list(activity, R.id.news_recycler_view);
    }

    private String objectId(String title) {
        // Returns the objectId of the server's first row with that title. A title not in the table
        // makes get throw.
        return (String) server.table("News").stream().filter(n -> n.get("title").equals(title))
                .findFirst().get().get("objectId");
    }

    private void addNews(int count) {
        for (int i = 0; i < count; i++) {
            Map<String, Object> news = new HashMap<>();
            // Stored after the seeded rows, so they count as newest; with one added, Added 0
            // becomes row 0 after a refresh.
            news.put("title", "Added " + i);
            news.put("viewType", 0);
            server.store("News", news);
        }
    }

    private void scrollToEnd() {
        row(list, list.getAdapter().getItemCount() - 1);
    }

    private View progress() {
        return activity.findViewById(R.id.news_progress_bar);
    }

    private SwipeRefreshLayout swipe() {
        return activity.findViewById(R.id.news_swipe_refresh_layout);
    }

    /** Pulls the list down: the layout shows its spinner and calls its listener. */
    private void refresh() throws Exception {
        SwipeRefreshLayout layout = swipe();
        layout.setRefreshing(true);
        // setRefreshing does not call the listener, so the private mListener field is read by
        // reflection and called directly. This ties the helper to the support library's field
        // name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void startShowsFirstPageNewestFirstWithRowsByTypeReadTitlesGrayAndAd() throws Exception {
        // Marked read before launch, so row 1 (Article 34) is drawn gray while row 0 stays black.
        new DBHelper(RuntimeEnvironment.getApplication()).insertReadNews(objectId("Article 34"));
        start(new Intent());

        assertEquals(Constants.APP_NAME, activity.getTitle().toString());
        assertEquals(30, list.getAdapter().getItemCount());
        TextView newest = text(list, 0, R.id.news_title);
        assertEquals("Article 35", newest.getText().toString());
        assertEquals(Color.BLACK, newest.getCurrentTextColor());
        assertEquals(Color.GRAY, text(list, 1, R.id.news_title).getCurrentTextColor());
        // Row 2 uses the second layout, so its title is under news_two_title instead of
        // news_title.
        assertEquals("Feature 33", text(list, 2, R.id.news_two_title).getText().toString());
        assertEquals("Sponsored 30", text(list, 5, R.id.news_two_title).getText().toString());
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }

    @Test
    public void failedLoadShowsToastAndRefreshLoadsFirstPage() throws Exception {
        server.down = true;
        activity = AppHost.launch(new Intent());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the failure the spinner is hidden, and the refresh that follows must fetch the
        // first page by itself.
        assertEquals(View.GONE, progress().getVisibility());

        server.down = false;
        refresh();
        list = list(activity, R.id.news_recycler_view);
        assertEquals(30, list.getAdapter().getItemCount());
        assertFalse(swipe().isRefreshing());
        scrollToEnd();
        waitFor(() -> list.getAdapter().getItemCount() == 35);
    }

    @Test
    public void whereClauseFiltersListWithoutAd() throws Exception {
        // The extra reaches the fragment through the launcher's intent extras, and only eight rows
        // match. The filtered list does not load the ad.
        start(new Intent().putExtra(Constants.WHERE_CLAUSE_KEY, "source = 'Source A'"));

        assertEquals(8, list.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            TextView source = text(list, i, R.id.news_source);
            // A row has only one of the two layouts, so a missing news_source means the row uses
            // news_two_source.
            if (source == null) {
                source = text(list, i, R.id.news_two_source);
            }
            assertEquals("Source A", source.getText().toString());
        }
        assertFalse(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }

    @Test
    public void scrollingToEndLoadsNextPageUntilEmptyPageThenRefreshStillWorks() throws Exception {
        // 35 seeded rows plus 25 added make 60. With pages of 30 that gives two full pages and
        // then an empty third.
        addNews(25);
        start(new Intent());

        scrollToEnd();
        waitFor(() -> list.getAdapter().getItemCount() == 60);
        scrollToEnd();
        assertEquals(View.VISIBLE, progress().getVisibility());
        refresh();
        // A pull while the third page is still loading stops the refresh spinner at once and
        // leaves the 60 rows in place.
        assertFalse(swipe().isRefreshing());
        waitFor(() -> progress().getVisibility() == View.GONE);
        assertEquals(60, list.getAdapter().getItemCount());

        // Once the empty page has come back, a pull works again and replaces the list with a first
        // page of 30.
        refresh();
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        assertFalse(swipe().isRefreshing());
    }

    @Test
    public void failedPageIsRequestedAgainOnNextScroll() throws Exception {
        start(new Intent());
        server.down = true;
        scrollToEnd();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        server.down = false;
        // Scrolling back up first lets the next scroll reach the end again, and that requests the
        // failed page once more.
        row(list, 0);
        scrollToEnd();
        waitFor(() -> list.getAdapter().getItemCount() == 35);
    }

    @Test
    public void pullToRefreshReplacesListAndResetsOffset() throws Exception {
        start(new Intent());
        scrollToEnd();
        waitFor(() -> list.getAdapter().getItemCount() == 35);
        addNews(1);

        refresh();
        // Refresh replaces the 35 loaded rows with a new first page of 30 instead of adding to
        // them.
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        assertEquals("Added 0", text(list, 0, R.id.news_title).getText().toString());
        scrollToEnd();
        // The offset starts over after refresh: 36 rows minus the first 30 leave 6 for page two,
        // so the list holds 36.
        waitFor(() -> list.getAdapter().getItemCount() == 36);

        server.table("News").clear();
        refresh();
        waitFor(() -> !swipe().isRefreshing());
        // An empty result on refresh leaves the 36 rows already shown in place.
        assertEquals(36, list.getAdapter().getItemCount());

        server.down = true;
        refresh();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed refresh shows a toast and still stops the spinner.
        assertFalse(swipe().isRefreshing());
    }

    @Test
    public void tappingArticleStoresItReadAndOpensIt() throws Exception {
        start(new Intent());
        row(list, 2).performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        String id = objectId("Feature 33");
        assertEquals(id, intent.getStringExtra("objectId"));
        assertEquals("Feature 33", intent.getStringExtra("title"));
        assertNotNull(intent.getStringExtra("imageUrl"));
        assertEquals("http://localhost/news/33", intent.getStringExtra("sourceUrl"));
        assertTrue(new DBHelper(activity).findReadNewsById(id));
        list.getAdapter().notifyDataSetChanged();
        assertEquals(Color.GRAY, text(list, 2, R.id.news_two_title).getCurrentTextColor());
    }

    @Test
    public void tappingAdRowOpensItsUrlInBrowser() throws Exception {
        start(new Intent());
        row(list, 5).performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // An ad row opens its URL through a view intent rather than in WebPageActivity.
        assertEquals("http://localhost/ad/30", intent.getDataString());
    }
}
