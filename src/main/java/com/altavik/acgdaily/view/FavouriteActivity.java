/*
 * Shows the news items saved as favourites in the local database as a list of cards, and opens
 * WebPageActivity for the card that is tapped. onCreate creates the DBHelper and the adapter, and
 * onResume replaces the adapter's list with a fresh database read, so favourites added or removed
 * elsewhere show up when the user comes back. The adapter and its click listener share one list,
 * and the same DBHelper serves every read until onDestroy closes it.
 */
package com.altavik.acgdaily.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.altavik.acgdaily.Constants;
import com.altavik.acgdaily.R;
import com.altavik.acgdaily.model.DatabaseNews;
import com.altavik.acgdaily.utilities.DBHelper;

import java.util.List;

public class FavouriteActivity extends AppCompatActivity {
    /**
     * Holds only the list loaded in setUpFavouriteList; replaceList swaps the adapter's own
     * reference, not this field.
     */
    private List<DatabaseNews> favouriteList;
    private RecyclerView mFavouriteRecycleView;
    private LinearLayoutManager mLayoutManager;
    private FavouriteRecyclerViewAdapter mFavouriteRecyclerViewAdapter;
    /**
     * One helper for the whole life of the activity: it is created in onCreate, read in
     * setUpFavouriteList and onResume, and closed in onDestroy.
     */
    private DBHelper mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Favourite");
        }

        // Must come before the findViewById call below, which looks in this layout.
        setContentView(R.layout.activity_favourite);
        mDbHelper = new DBHelper(this);
        mFavouriteRecycleView = (RecyclerView)findViewById(R.id.favourite_recycler_view);


        mLayoutManager = new LinearLayoutManager(this);
        mFavouriteRecycleView.setLayoutManager(mLayoutManager);
        // Needs mDbHelper and the recycler view from the lines above, so it has to stay after
        // them.
        setUpFavouriteList();
    }

    /**
     * set up favourite list
     */
    private void setUpFavouriteList() {
        // get favourite list from database
        favouriteList = mDbHelper.getAllNews();
        // The adapter stores this list reference as it is; it does not copy it.
        mFavouriteRecyclerViewAdapter = new FavouriteRecyclerViewAdapter(favouriteList);
        mFavouriteRecycleView.setAdapter(mFavouriteRecyclerViewAdapter);
    }

    /**
     * action bar item select
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // go back to previous activity by clicking back button
            case android.R.id.home:
                // Closing this activity returns the user to the one beneath it in the back stack.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * called when user go back to this activity
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // On the first start onResume runs straight after onCreate, so the database is read
            // twice then. This call depends on the adapter that onCreate created.
            mFavouriteRecyclerViewAdapter.replaceList(mDbHelper.getAllNews());
        } catch (Exception e) {
            // if reloading the favourite list failed, close app
            ActivityCompat.finishAffinity(this);
            // If reloading throws, finishAffinity finishes the activities of this task and
            // System.exit then ends the process.
            System.exit(0);
        }
    }
    /**
     * when destroy activity, close db
     */
    @Override
    public void onDestroy() {
        // The database is closed before the superclass teardown, once the list no longer needs it.
        mDbHelper.closeDB();
        super.onDestroy();
    }

    // adapter for favourite recycler view
    private class FavouriteRecyclerViewAdapter extends RecyclerView.Adapter<FavouriteRecyclerViewAdapter.FavouriteViewHolder> {
        // News source
        List<DatabaseNews> favouriteList;

        FavouriteRecyclerViewAdapter(List<DatabaseNews> favouriteList) {
            this.favouriteList = favouriteList;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public FavouriteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.favourite_item, viewGroup, false);

            // set onclick listener for this card view
            v.setOnClickListener(new MyOnClickListener());
            return new FavouriteViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FavouriteViewHolder favouriteViewHolder, int position) {
            // The title and the image come from the same list entry, so one row always shows one
            // news item.
            favouriteViewHolder.title.setText(favouriteList.get(position).getTitle());
            // use picasso to load image
            Picasso.with(getApplicationContext())
                    .load(favouriteList.get(position).getImageUrl())
                    .into(favouriteViewHolder.image);
        }

        @Override
        public int getItemCount() {
            // The count follows whichever list replaceList set last.
            return favouriteList.size();
        }

        /**
         * when user add or remove favourite news, change the list size and content
         * @param newFavouriteList  new favourite list retrieved from database
         */
        public void replaceList(List<DatabaseNews> newFavouriteList) {
            favouriteList = newFavouriteList;
            // Redraws every visible row, since the new list may differ in both size and order.
            notifyDataSetChanged();
        }

        // view holder for recycler view
        public class FavouriteViewHolder extends RecyclerView.ViewHolder {
            CardView cv;
            ImageView image;
            TextView title;

            FavouriteViewHolder(View itemView) {
                super(itemView);
                cv = (CardView) itemView.findViewById(R.id.favourite_card_view);
                image = (ImageView) itemView.findViewById(R.id.favourite_image);
                title = (TextView) itemView.findViewById(R.id.favourite_title);
            }
        }

        /**
         * when user click card view go to web page activity
         */
        class MyOnClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // get item position
                int itemPosition = mFavouriteRecycleView.getChildPosition(v);
                Intent intent = new Intent(getApplicationContext(), WebPageActivity.class);
                // Object id, title, image URL and source URL are passed under the keys from
                // Constants, so WebPageActivity can show the item without reading the database.
                intent.putExtra(Constants.NEWS_OBJECT_ID_KEY, favouriteList.get(itemPosition).getObjectId());
                intent.putExtra(Constants.NEWS_TITLE_KEY, favouriteList.get(itemPosition).getTitle());
                intent.putExtra(Constants.NEWS_IMAGE_URL_KEY, favouriteList.get(itemPosition).getImageUrl());
                intent.putExtra(Constants.NEWS_SOURCE_URL_KEY, favouriteList.get(itemPosition).getNewsUrl());
                startActivity(intent);
            }
        }

    }
}
