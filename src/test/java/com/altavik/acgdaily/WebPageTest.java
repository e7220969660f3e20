/*
 * Checks the article screen opened from the newest news row. Its WebView loads the article, keeps
 * followed links inside itself, walks its own history on back, and receives pause and resume. The
 * favourite star saves or removes the article through DBHelper and switches its icon. A page
 * opened with only a title and a URL hides the favourite and comment items.
 */
package com.altavik.acgdaily;

import static com.altavik.acgdaily.AppHost.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.altavik.acgdaily.utilities.DBHelper;
import com.altavik.acgdaily.view.WebPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private WebPageActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        activity = AppHost.openNewestArticle();
    }

    private int starIcon(WebPageActivity page) {
        // Reports which drawable resource the star item's icon was built from, so star and star2
        // can be told apart.
        return shadowOf(menu(page).findItem(R.id.menu_tag_news).getIcon()).getCreatedFromResId();
    }

    @Test
    public void pageLoadsArticleKeepsLinksInsideBackWalksHistoryHomeCloses() {
        WebView web = activity.findViewById(R.id.web_page_web_view);
        // The WebView first loads the sourceUrl that the news row passed.
        assertEquals("http://localhost/news/35", shadowOf(web).getLastLoadedUrl());

        // Returning true stops the WebView from navigating on its own; the client loads the link
        // itself, as the next line shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/news/34"));
        assertEquals("http://localhost/news/34", shadowOf(web).getLastLoadedUrl());
        // Forced true so the back key walks the WebView history: one goBack call, and the activity
        // stays open.
        shadowOf(web).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageIsResumedWhenTheScreenComesBack() {
        ActivityController<WebPageActivity> page = Robolectric.buildActivity(WebPageActivity.class, activity.getIntent()).setup();
        WebView web = page.get().findViewById(R.id.web_page_web_view);
        page.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        page.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }

    @Test
    public void starTogglesFavouriteAndSavedArticleOpensWithFilledStar() {
        String id = activity.getIntent().getStringExtra("objectId");
        // The article is not yet a favourite, so the item starts as star.
        assertEquals(R.drawable.star, starIcon(activity));

        menu(activity).performIdentifierAction(R.id.menu_tag_news, 0);
        assertTrue(new DBHelper(activity).findNewsById(id));
        assertEquals(R.drawable.star2, starIcon(activity));
        assertEquals("Article has been added to your favourite", ShadowToast.getTextOfLatestToast());
        // A new screen for the same article reads the saved state from the database and opens with
        // star2.
        WebPageActivity again = Robolectric.buildActivity(WebPageActivity.class, activity.getIntent()).setup().get();
        assertEquals(R.drawable.star2, starIcon(again));

        // A second tap undoes the first: the row is deleted, the icon returns to star, and a
        // removal toast appears.
        menu(activity).performIdentifierAction(R.id.menu_tag_news, 0);
        assertFalse(new DBHelper(activity).findNewsById(id));
        assertEquals(R.drawable.star, starIcon(activity));
        assertEquals("Article has been removed from your favourite", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plainPageShowsItsTitleWithoutFavouriteAndComment() {
        // Only a title and a URL are passed, with no objectId, and both article items end up
        // hidden.
        Intent intent = new Intent().putExtra(Constants.WEB_PAGE_TITLE_KEY, "About").putExtra(Constants.NEWS_SOURCE_URL_KEY, "about:blank");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();

        assertEquals("About", page.getSupportActionBar().getTitle().toString());
        assertFalse(menu(page).findItem(R.id.menu_tag_news).isVisible());
        assertFalse(menu(page).findItem(R.id.menu_comment).isVisible());
    }
}
