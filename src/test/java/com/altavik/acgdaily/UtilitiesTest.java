/*
 * Checks two helpers without going through the launcher. Messenger replaces the text of a network
 * failure with a message the user can read, and Utility.share wraps a send intent in a chooser.
 */
package com.altavik.acgdaily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.altavik.acgdaily.utilities.Messenger;
import com.altavik.acgdaily.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void messengerExplainsNoInternetAndUnreachableServer() {
        // A failed host lookup is shown as the app's no-internet message, not as the raw exception
        // text.
        Messenger.showToast(RuntimeEnvironment.getApplication(), "Unable to resolve host \"example\"");
        assertEquals(Constants.NO_INTERNET_MESSAGE, ShadowToast.getTextOfLatestToast());
        // A failed connection becomes the busy-server message, here through the long-toast
        // variant.
        Messenger.showLongToast(RuntimeEnvironment.getApplication(), "Failed to connect to /203.0.113.10:80");
        assertEquals("The server is currently busy.Please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensChooserWithSubjectAndText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utility.share(activity, "Subject", "Text");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT, and the subject and text
        // are set on that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
