/*
 * Drives the real app under Robolectric as a user would. server() must run before launch, because
 * MainActivity reads the backend URL from a system property in onCreate. Async results arrive on
 * the main looper, so list, submit and the tests' own checks poll through waitFor, which idles
 * that looper between checks.
 */
package com.altavik.acgdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altavik.acgdaily.stubs.BackendlessServer;
import com.altavik.acgdaily.view.MainActivity;
import com.altavik.acgdaily.view.WebPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Starts the app under Robolectric against the stand-in server and follows it as a user would. */
public class AppHost {
    public static BackendlessServer server() throws Exception {
        BackendlessServer server = BackendlessServer.get();
        server.reset();
        // Must be set before launch, since onCreate reads it; an activity created earlier keeps
        // its old server.
        System.setProperty("backendless.url", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, as the async results arrive on it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart, for about five seconds in all. Each poll idles the
        // main looper so posted callbacks run before the condition is checked again.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition met on the last idle still passes and a
        // timeout fails with this message.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The list of the given screen, once its first page has arrived. */
    public static RecyclerView list(Activity activity, int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling after the scroll lets the RecyclerView lay out the row. If a position still has
        // no view holder, this line throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text view with the given id in the row at the given position. */
    public static TextView text(RecyclerView list, int position, int id) {
        return row(list, position).findViewById(id);
    }

    /** Starts the activity that the app asked for last, checking that it is of the given type. */
    public static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        // Takes one intent off the application's queue of started activities. If none is queued,
        // the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Types the text into the field, taps the button and returns the toast that answers it. */
    public static String submit(Activity activity, int field, int button, String text) throws InterruptedException {
        // Cleared first so the wait below ends only on a toast raised by this submission, not on
        // an older one.
        ShadowToast.reset();
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the newest article from the news list of a new launcher activity. */
    public static WebPageActivity openNewestArticle() throws Exception {
        // Row 0 is the newest article, so the WebPageActivity that opens carries that article's
        // extras.
        row(list(launch(new Intent()), R.id.news_recycler_view), 0).performClick();
        return follow(WebPageActivity.class).get();
    }

    /** The menu in the action bar of an AppCompat screen. */
    public static Menu menu(Activity activity) {
        // AppCompat keeps its action bar in a Toolbar under this id, so the Menu holds the items
        // the activity inflated.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }
}
