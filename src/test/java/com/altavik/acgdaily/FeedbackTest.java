/*
 * Checks the feedback screen reached from the launcher's menu. Valid text is stored in the
 * server's Feedback table under an Anonymous creator, and every send ends in a toast that the
 * tests read back. A failed send keeps the typed text, and the send button is enabled again after
 * every outcome.
 */
package com.altavik.acgdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.altavik.acgdaily.stubs.BackendlessServer;
import com.altavik.acgdaily.view.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private BackendlessServer server;
    private FeedbackActivity activity;
    private EditText field;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        shadowOf(AppHost.launch(new Intent())).clickMenuItem(R.id.menu_feedback);
        activity = AppHost.follow(FeedbackActivity.class).get();
        field = activity.findViewById(R.id.feedback_edit_text);
    }

    private String send(String text) throws InterruptedException {
        return AppHost.submit(activity, R.id.feedback_edit_text, R.id.feedback_send_button, text);
    }

    @Test
    public void feedbackIsSavedAndFieldClearedButKeptWhenSendingFails() throws Exception {
        assertEquals("Feedback have been sent", send("The list loads quickly"));
        Map<String, Object> saved = server.table("Feedback").get(0);
        assertEquals("The list loads quickly", saved.get("feedback"));
        assertEquals("Anonymous", saved.get("creator"));
        // Success clears the field for new input; on the failure below, the text stays so it can
        // be sent again.
        assertEquals("", field.getText().toString());
        assertTrue(activity.findViewById(R.id.feedback_send_button).isEnabled());

        server.down = true;
        assertEquals("Failed to send feedback, please try again later", send("The list loads slowly"));
        assertEquals("The list loads slowly", field.getText().toString());
    }

    @Test
    public void tooShortOrTooLongFeedbackIsNotSent() throws Exception {
        // The text is eleven characters with its spaces but nine without, and it is rejected. So
        // the surrounding spaces do not count toward the minimum of ten.
        assertEquals("Please enter at least 10 characters", send(" 123456789 "));
        assertEquals("Max 500 characters", send(new String(new char[501]).replace('\0', 'x')));
        // Neither rejected text reached the server.
        assertTrue(server.table("Feedback").isEmpty());
        assertTrue(activity.findViewById(R.id.feedback_send_button).isEnabled());
    }
}
