/*
 * Checks one article's comment screen end to end. setUp opens the newest article, seeds 51
 * comments for it and one for another article, then opens comments from the article's menu. The
 * tests cover paging, sending, input limits and the owner name. They read results both from the
 * list rows and from the server's Comment table, whose last map is the comment just sent.
 */
package com.altavik.acgdaily;

import static com.altavik.acgdaily.AppHost.list;
import static com.altavik.acgdaily.AppHost.row;
import static com.altavik.acgdaily.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.altavik.acgdaily.stubs.BackendlessServer;
import com.altavik.acgdaily.view.CommentActivity;
import com.altavik.acgdaily.view.WebPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    private BackendlessServer server;
    private String articleId;
    private CommentActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        WebPageActivity article = AppHost.openNewestArticle();
        articleId = article.getIntent().getStringExtra("objectId");
        // Stored first under another postCommentId, so it sits at table index 0 and must never
        // appear in this article's list.
        store("elsewhere", "other");
        // 51 comments are one more than the 50-row first page, so the second page holds exactly
        // one row.
        for (int i = 0; i < 51; i++) {
            store("Comment " + i, articleId);
        }
        AppHost.menu(article).performIdentifierAction(R.id.menu_comment, 0);
        activity = AppHost.follow(CommentActivity.class).get();
        list = list(activity, R.id.comment_recycler_view);
    }

    private void store(String text, String postCommentId) {
        Map<String, Object> comment = new HashMap<>();
        comment.put("comment", text);
        comment.put("owner", "Kai");
        comment.put("postCommentId", postCommentId);
        server.store("Comment", comment);
    }

    private String text(int position, int id) {
        return AppHost.text(list, position, id).getText().toString();
    }

    private String send(String text) throws InterruptedException {
        return AppHost.submit(activity, R.id.comment_edit_text, R.id.send_comment_button, text);
    }

    private Map<String, Object> lastStored() {
        List<Map<String, Object>> comments = server.table("Comment");
        return comments.get(comments.size() - 1);
    }

    @Test
    public void showsArticleCommentsNewestFirstAndMoreOnScrolling() throws Exception {
        assertEquals(50, list.getAdapter().getItemCount());
        // Newest first: the last comment stored, Comment 50, is row 0, and Comment 1 is row 49.
        assertEquals("Comment 50", text(0, R.id.list_view_comment));
        assertEquals("Kai", text(0, R.id.list_view_owner));
        // The date column shows the creation day as year-month-day, which is today for rows stored
        // during the test.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(0, R.id.list_view_date));

        // Scrolling to the last loaded row requests the next page, which holds only Comment 0, at
        // position 50.
        row(list, 49);
        waitFor(() -> list.getAdapter().getItemCount() == 51);
        assertEquals("Comment 0", text(50, R.id.list_view_comment));
    }

    @Test
    public void commentCanBeSentAfterAnEmptyLastPageAndAfterAFailedLoad() throws Exception {
        // Index 1 is Comment 0, because index 0 is the other article's comment. Removing it leaves
        // 50 comments, so the second page comes back empty.
        server.table("Comment").remove(1);
        row(list, 49);
        // The spinner must go away after an empty page, and the send below shows the screen still
        // accepts input.
        waitFor(() -> activity.findViewById(R.id.comment_list_view_progress_bar).getVisibility() == View.GONE);
        assertEquals("Sent", send("After the last page"));

        server.down = true;
        ShadowToast.reset();
        // A new activity with the same intent makes its first load while the server is down, so
        // that load fails and shows a toast.
        activity = Robolectric.buildActivity(CommentActivity.class, activity.getIntent()).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        server.down = false;
        assertEquals("Sent", send("After a failed load"));
    }

    @Test
    public void sentCommentShowsAtTopAndIsSaved() throws Exception {
        assertEquals("Sent", send("Nice one"));
        assertEquals("Nice one", text(0, R.id.list_view_comment));
        assertEquals(51, list.getAdapter().getItemCount());
        assertEquals("Nice one", lastStored().get("comment"));
        assertEquals(articleId, lastStored().get("postCommentId"));

        server.down = true;
        assertEquals("Comment failed to send, please try again later", send("Again"));
    }

    @Test
    public void emptyOrTooLongCommentIsNotSent() throws Exception {
        String rule = "Comment cannot be empty or more than 500 characters";
        // Whitespace alone counts as empty; the next case is 501 characters, one over the limit.
        assertEquals(rule, send("   "));
        assertEquals(rule, send(new String(new char[501]).replace('\0', 'x')));
        // 52 is the count stored in setUp, so neither rejected comment reached the server, and the
        // list still shows its first page of 50.
        assertEquals(52, server.table("Comment").size());
        assertEquals(50, list.getAdapter().getItemCount());
    }

    @Test
    public void ownerIsStoredUsernameOrAnonymous() throws Exception {
        send("First comment");
        // With no username preference saved, the owner is stored as Anonymous.
        assertEquals("Anonymous", lastStored().get("owner"));
        // A saved but empty username is treated the same as none.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("username", "").commit();
        send("Second comment");
        assertEquals("Anonymous", lastStored().get("owner"));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("username", "Mio").commit();
        send("Third comment");
        assertEquals("Mio", lastStored().get("owner"));
        assertEquals("Mio", text(0, R.id.list_view_owner));
    }
}
