package com.altavik.acgdaily;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.altavik.acgdaily.stubs.BackendlessServer;
import com.altavik.acgdaily.view.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Starts the app under Robolectric against the stand-in server, the way the launcher does. */
public class AppHost {
    public static BackendlessServer server() throws Exception {
        BackendlessServer server = BackendlessServer.get();
        server.reset();
        System.setProperty("backendless.url", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, as the async results arrive on it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the launcher activity with the given extras and waits for the news list. */
    public static MainActivity launch(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.news_recycler_view);
        waitFor(() -> list != null && list.getAdapter() != null);
        return activity;
    }
}
