/*
 * Shows and posts comments for one post, identified by the id passed in the launching intent.
 * onCreate builds a where clause for that id and fetches the first page of up to 50 comments,
 * newest first, into a RecyclerView. Scrolling to the bottom of a full list fetches the next page
 * and appends it. Sending checks the text, puts the comment at the top of the list at once, then
 * saves it in the background. The shared mLoading flag keeps these background calls apart: paging
 * and sending are each skipped while it is set, and the paging and save callbacks clear it.
 */
package com.altavik.acgdaily.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.BackendlessCollection;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.BackendlessDataQuery;
import com.victor.loading.rotate.RotateLoading;
import com.altavik.acgdaily.Constants;
import com.altavik.acgdaily.R;
import com.altavik.acgdaily.model.Comment;
import com.altavik.acgdaily.utilities.BackendlessHelper;
import com.altavik.acgdaily.utilities.Messenger;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentActivity extends AppCompatActivity {
    /**
     * Null if the intent carries no post comment id extra; the where clause then holds the literal
     * text null.
     */
    private String mPostCommentId;
    private String mWhereClause;
    private RecyclerView mCommentRecycleView;
    private LinearLayoutManager mLayoutManager;
    private CommentRecyclerViewAdapter mCommentRecyclerViewAdapter;
    private RotateLoading mProgressbar;
    private int mPageSize = 50;
    /**
     * Offset of the last page requested. loadNextList advances it by mPageSize before fetching and
     * steps it back if the fetch fails.
     */
    private int mOffset = 0;
    /**
     * Set while a page load or a comment save is in progress. It gates both the scroll trigger and
     * the send button.
     */
    private boolean mLoading = false;
    private EditText mCommentEditText;
    /**
     * Newest comments first, which matches sendComment placing new comments at position 0.
     */
    private String mSortBy = "created DESC";
    private Button mSendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mPostCommentId = intent.getStringExtra(Constants.POST_COMMENT_ID_KEY);
        }

        // For a post id abc this yields postCommentId = 'abc', the filter used by every page
        // query.
        mWhereClause = Constants.POST_COMMENT_ID_KEY + " = '" + mPostCommentId + "'";

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Comment");
        }

        setContentView(R.layout.activity_comment);

        mProgressbar = (RotateLoading) findViewById(R.id.comment_list_view_progress_bar);
        mProgressbar.start();

        mCommentRecycleView = (RecyclerView) findViewById(R.id.comment_recycler_view);

        mLayoutManager = new LinearLayoutManager(this);
        mCommentRecycleView.setLayoutManager(mLayoutManager);

        mCommentEditText = (EditText) findViewById(R.id.comment_edit_text);
        mSendButton = (Button) findViewById(R.id.send_comment_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mLoading) {
                    sendComment();
                }
            }
        });
        setUpCommentList();
        // Dismisses the soft keyboard so the list is visible when the screen opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setUpCommentList() {
        // First page: mOffset is still 0, so up to the first 50 of the post's comments are
        // requested.
        BackendlessDataQuery query = BackendlessHelper.setUpQueryWithOffset(mPageSize, mOffset, mSortBy, mWhereClause);
        Backendless.Persistence.of(Comment.class).find(query, new AsyncCallback<BackendlessCollection<Comment>>() {
            @Override
            public void handleResponse(BackendlessCollection<Comment> foundComments) {
                mProgressbar.stop();

                // The adapter keeps the returned page list itself, so later addItem and addItems
                // calls modify that same list.
                mCommentRecyclerViewAdapter = new CommentRecyclerViewAdapter(foundComments.getCurrentPage());
                mCommentRecycleView.setAdapter(mCommentRecyclerViewAdapter);
                // The scroll listener is attached only after the first page arrives, so paging
                // cannot start before the adapter exists.
                mCommentRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Load the next page once the list is full and scrolled to the bottom
                        if ((mCommentRecycleView.getAdapter().getItemCount() >= mOffset + mPageSize)
                                && !(mCommentRecycleView.canScrollVertically(1)) && !mLoading) {
                            // Reached when, for example, 50 rows are shown with mOffset 0 (50 >=
                            // 50) and the list is at its bottom. If the next page brings 20 rows,
                            // 70 < 100 and paging stops. mLoading is set before the request so
                            // later scroll events do not start a second load.
                            mProgressbar.start();
                            mLoading = true;
                            loadNextList();
                        }
                    }

                });
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                mProgressbar.stop();
                // A fault without a message shows nothing. Otherwise the no-internet text is
                // swapped for the connection hint.
                String message = fault.getMessage();
                if (message != null) {
                    if (message.toLowerCase().contains(Constants.NO_INTERNET)) {
                        message = Constants.NO_INTERNET_MESSAGE;
                    }
                    Messenger.showToast(getApplicationContext(), message);
                }
            }
        });
    }

    private void loadNextList() {
        // Advanced before the request so the query asks for the next page; with a page size of 50
        // and offset 0, it becomes 50.
        mOffset += mPageSize;
        BackendlessDataQuery query = BackendlessHelper.setUpQueryWithOffset(mPageSize, mOffset, mSortBy, mWhereClause);
        Backendless.Persistence.of(Comment.class).find(query, new AsyncCallback<BackendlessCollection<Comment>>() {
            @Override
            public void handleResponse(BackendlessCollection<Comment> foundComments) {
                mProgressbar.stop();
                // An empty page adds nothing. mOffset stays advanced, so the item count falls
                // short of mOffset + mPageSize and scrolling stops requesting pages.
                if (foundComments != null && foundComments.getCurrentPage().size() > 0) {
                    mCommentRecyclerViewAdapter.addItems(foundComments.getCurrentPage());
                }
                mLoading = false;
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                mProgressbar.stop();
                String message = fault.getMessage();
                // A null message is still passed to showToast, whose catch absorbs the failure, so
                // no toast appears in that case.
                if (message != null && message.toLowerCase().contains(Constants.NO_INTERNET)) {
                    message = Constants.NO_INTERNET_MESSAGE;
                }
                Messenger.showToast(getApplicationContext(), message);
                // Stepping back restores the offset of the last page loaded, so the next scroll to
                // the bottom retries the same page.
                mOffset -= mPageSize;
                mLoading = false;
            }
        });
    }

    private void sendComment() {
        mProgressbar.start();
        // Set before validation so that another tap or a scroll-triggered load is ignored. The
        // empty or too-long branch below clears it again.
        mLoading = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
        String commentText = mCommentEditText.getText().toString().trim();

        // Length is counted after trimming: 500 characters pass, 501 fail, and text made only of
        // spaces counts as empty.
        if (commentText.length() > 500 || commentText.equals("")) {
            Messenger.showToast(this, "Comment cannot be empty or more than 500 characters");
            mLoading = false;
            mProgressbar.stop();
            return;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Comment comment = new Comment();
        comment.setComment(commentText);
        // The owner comes from the username preference; both a missing key and an empty value fall
        // back to Anonymous.
        String owner = sharedPrefs.getString("username", "Anonymous");
        if (owner.equals("")) {
            owner = "Anonymous";
        }
        comment.setOwner(owner);
        comment.setPostCommentId(mPostCommentId);
        // Before the first page has loaded there is no adapter, so the comment is saved but not
        // shown.
        if (mCommentRecyclerViewAdapter != null) {
            // Shown at the top immediately, before the save completes; the entry stays in the list
            // whatever the save's outcome.
            mCommentRecyclerViewAdapter.addItem(comment);
        }
        // Scrolls to the top so the new comment at position 0 is in view.
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        mCommentEditText.setText("");
        mCommentEditText.clearFocus();
        // Both outcomes stop the spinner and clear mLoading so the send button responds again.
        Backendless.Persistence.save(comment, new AsyncCallback<Comment>() {
            @Override
            public void handleResponse(Comment comment) {
                mProgressbar.stop();
                mLoading = false;
                Messenger.showToast(getApplicationContext(), "Sent");
            }

            @Override
            public void handleFault(BackendlessFault backendlessFault) {
                mProgressbar.stop();
                mLoading = false;
                Messenger.showToast(getApplicationContext(), "Comment failed to send, please try again later");
            }
        });
    }

    /**
     * Adapter over a mutable list of comments: addItem puts one comment at the front, addItems
     * appends a page, and both refresh the whole list with notifyDataSetChanged.
     */
    private class CommentRecyclerViewAdapter extends RecyclerView.Adapter<CommentRecyclerViewAdapter.CommentViewHolder> {
        List<Comment> commentList;

        CommentRecyclerViewAdapter(List<Comment> comments) {
            commentList = comments;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_item, viewGroup, false);
            v.setOnClickListener(new MyOnClickListener());
            return new CommentViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CommentViewHolder commentViewHolder, int position) {
            commentViewHolder.commentOwner.setText(commentList.get(position).getOwner());
            commentViewHolder.comment.setText(commentList.get(position).getComment());

            try {
                // The date is shown as year-month-day. If formatting throws, for example on a
                // missing creation date, the row reads Now.
                commentViewHolder.date.setText(new SimpleDateFormat("yyyy-MM-dd").format(commentList.get(position).getCreated()));
            } catch (Exception e) {
                commentViewHolder.date.setText("Now");
            }
        }

        @Override
        public int getItemCount() {
            return commentList.size();
        }

        public void addItem(Comment comment) {
            commentList.add(0, comment);
            notifyDataSetChanged();
        }

        public void addItems(List<Comment> comments) {
            commentList.addAll(comments);
            notifyDataSetChanged();
        }

        /**
         * Holds the views of one comment_item row, found once when the view is created so binding
         * only has to set text.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder {
            CardView cv;
            TextView commentOwner;
            TextView comment;
            TextView date;


            CommentViewHolder(View itemView) {
                super(itemView);
                cv = (CardView) itemView.findViewById(R.id.comment_card_view);
                commentOwner = (TextView) itemView.findViewById(R.id.list_view_owner);
                comment = (TextView) itemView.findViewById(R.id.list_view_comment);
                date = (TextView) itemView.findViewById(R.id.list_view_date);
            }
        }

        class MyOnClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                mCommentRecycleView.getChildPosition(v);
            }
        }
    }
}
