/*
 * Takes feedback text from the user, checks its length, and saves it to Backendless as a Feedback
 * object together with the stored username. Pressing send starts a spinner and disables the
 * button, then calls sendFeedback. Every rejection, and both the success and the failure callback,
 * stops the spinner and enables the button again, so the user can try once more. The entered text
 * is cleared only after a successful save.
 */
package com.altavik.acgdaily.view;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.victor.loading.rotate.RotateLoading;
import com.altavik.acgdaily.R;
import com.altavik.acgdaily.model.Feedback;
import com.altavik.acgdaily.utilities.Messenger;

public class FeedbackActivity extends AppCompatActivity {
    private Button mSendButton;
    private EditText mFeedbackContent;
    private RotateLoading mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show action bar
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Comment");
        }
        setContentView(R.layout.activity_feedback);
        mSendButton = (Button)findViewById(R.id.feedback_send_button);
        mProgressBar = (RotateLoading)findViewById(R.id.feedback_progress_bar);
        mFeedbackContent = (EditText)findViewById(R.id.feedback_edit_text);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled while a send is pending, so one press cannot start a
                // second save before the first has finished.
                mProgressBar.start();
                mSendButton.setEnabled(false);
                sendFeedback();
            }
        });
    }

    /**
     * action bar item select
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // go back to previous activity by clicking back button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * send feedback to the server
     */
    private void sendFeedback() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard first, so the toasts that follow are not covered by it.
        imm.hideSoftInputFromWindow(mFeedbackContent.getWindowToken(), 0);
        // get feedback content
        String feedbackContent = mFeedbackContent.getText().toString().trim();
        // if feedback content is shorter than 10 chars or longer than 500 chars
        if (feedbackContent.length() < 10) {
            Messenger.showToast(this, "Please enter at least 10 characters");
            mProgressBar.stop();
            mSendButton.setEnabled(true);
        } else if (feedbackContent.length() > 500) {
            Messenger.showToast(this, "Max 500 characters");
            mSendButton.setEnabled(true);
            mProgressBar.stop();
        } else {

            // get username, if there is none, use Anonymous
            String creator = PreferenceManager.getDefaultSharedPreferences(this).
                    getString("username", "Anonymous");
            // if user name is empty, use Anonymous
            if(creator.equals("")) {
                creator = "Anonymous";
            }

            Feedback feedback = new Feedback();
            feedback.setFeedback(feedbackContent);
            feedback.setCreator(creator);
            // async save
            Backendless.Persistence.save(feedback, new AsyncCallback<Feedback>() {
                @Override
                public void handleResponse(Feedback feedback) {
                    Messenger.showToast(getApplicationContext(), "Feedback have been sent");
                    mProgressBar.stop();
                    mSendButton.setEnabled(true);
                    // On a failure the text stays in the box, so the user can retry without typing
                    // it again.
                    mFeedbackContent.setText("");
                }

                @Override
                public void handleFault(BackendlessFault backendlessFault) {
                    Messenger.showToast(getApplicationContext(),
                            "Failed to send feedback, please try again later");
                    mProgressBar.stop();
                    mSendButton.setEnabled(true);
                }
            });
        }
    }
}
