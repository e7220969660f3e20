/*
 * Shows a paged list of News records fetched from Backendless, filtered by an optional where
 * clause taken from the fragment arguments and sorted by the value in mSortBy. The first page is
 * requested once the fragment is both visible and has a view, from setUserVisibleHint or
 * onCreateView, whichever comes second. That response builds the adapter and installs a scroll
 * listener that calls loadNextList at the bottom of the list, and swipe-to-refresh replaces the
 * list with page zero. mOffset and mLoading are shared by the three request methods, and a local
 * DBHelper marks which items have been read.
 */
package com.altavik.acgdaily.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.BackendlessCollection;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.BackendlessDataQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.victor.loading.rotate.RotateLoading;
import com.altavik.acgdaily.Constants;
import com.altavik.acgdaily.R;
import com.altavik.acgdaily.model.News;
import com.altavik.acgdaily.utilities.BackendlessHelper;
import com.altavik.acgdaily.utilities.DBHelper;
import com.altavik.acgdaily.utilities.Messenger;
import com.altavik.acgdaily.utilities.Utility;

import java.util.List;

public class NewsListFragment extends Fragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mNewsRecycleView;
    private NewsRecyclerViewAdapter mNewsRecyclerViewAdapter;
    private LinearLayoutManager mLayoutManager;
    private RotateLoading mProgressbar;
    /**
     * mOffset is the start index of the last page requested, so a list whose pages all came back
     * full holds mOffset + mPageSize items; with a page size of 30 the offsets go 0, 30, 60.
     */
    private int mPageSize = 30, mOffset = 0;
    /**
     * True while a load-more request is in flight; it blocks a second load-more and makes a swipe
     * refresh do nothing.
     */
    private boolean mLoading = false;
    /**
     * An empty mWhereClause means an unfiltered list, which is also the only case that loads the
     * banner ad.
     */
    private String mWhereClause = "", mSortBy = "created DESC";
    private DBHelper mDbHelper;
    private AdView mAdView;
    /**
     * mFragmentLoaded is set the first time the fragment becomes visible and is never reset;
     * mIsViewShown records whether that moment already had a view, so onCreateView knows whether
     * it must start the first load itself.
     */
    private boolean mFragmentLoaded = false;
    private boolean mIsViewShown = false;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        StringBuilder whereClause = new StringBuilder("");
        Bundle bundle = this.getArguments();
        // A missing bundle or key, or an empty value, leaves the clause empty.
        if(bundle != null && !bundle.getString(Constants.WHERE_CLAUSE_KEY, "").isEmpty()){
            whereClause.append(bundle.getString(Constants.WHERE_CLAUSE_KEY, ""));
        }
        mWhereClause = whereClause.toString();
        // The helper is closed in onDestroy; row binding and clicks query it until then.
        mDbHelper = new DBHelper(getActivity());
    }

    /*
     * Loads the news list the first time the fragment becomes visible.
     * If the view does not exist yet, loading is left to onCreateView.
     * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !mFragmentLoaded) {
            mFragmentLoaded = true;
            if (getView() != null) {
                mIsViewShown = true;
                setUpNewsList();
            } else {
                mIsViewShown = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.news_fragment, container, false);
        //setup SwipeRefreshLayout
        mSwipeRefreshLayout=(SwipeRefreshLayout) rootView.findViewById(R.id.news_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(mNewsRecyclerViewAdapter == null){
                    // No page has arrived yet: refreshing asks for the first page again.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mProgressbar.start();
                    setUpNewsList();
                }else if(!mLoading){
                    refreshNewsList();
                }else{
                    // A load-more is pending, so the spinner is dismissed without sending a
                    // request.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mProgressbar = (RotateLoading) rootView.findViewById(R.id.news_progress_bar);
        // The spinner runs until the first page arrives or fails; setUpNewsList's callbacks stop
        // it.
        mProgressbar.start();

        mNewsRecycleView = (RecyclerView) rootView.findViewById(R.id.news_recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mNewsRecycleView.setLayoutManager(mLayoutManager);

        // For a filtered list mAdView stays null and no ad is requested.
        if(mWhereClause.equals("")){
            mAdView = (AdView) rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // Any exception while starting the first load finishes every activity in the task and ends
        // the process.
        try{
            //if setUpNewsList is not called from setUserVisibleHint (It wont be called during the first load)
            //Then this will be the first time setUpNewsList is called.
            if (!mIsViewShown && mFragmentLoaded ) {
                setUpNewsList();
            }
        }catch (Exception e){
            ActivityCompat.finishAffinity(getActivity());
            System.exit(0);
        }

        return rootView;
    }

    //start to retrieve the news from backendless
    private void setUpNewsList(){
        // Fetches the first page at the current mOffset. The adapter is created here, so load-more
        // needs this response to have arrived first, and refresh asks for it again until then.
        BackendlessDataQuery query =  BackendlessHelper.setUpQueryWithOffset(mPageSize, mOffset, mSortBy, mWhereClause);
        Backendless.Persistence.of( News.class ).find(query, new AsyncCallback<BackendlessCollection<News>>(){
            @Override
            public void handleResponse(BackendlessCollection<News> foundNews ){
                mProgressbar.stop();
                // The adapter keeps this page list itself, and later pages are appended into the
                // same list.
                mNewsRecyclerViewAdapter = new NewsRecyclerViewAdapter(foundNews.getCurrentPage());
                mNewsRecycleView.setAdapter(mNewsRecyclerViewAdapter);

                // The listener is installed only after the adapter exists, so loadNextList never
                // runs against a null adapter.
                mNewsRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        //load more when reach the end
                        if( mNewsRecycleView.getAdapter().getItemCount() >= (mOffset + mPageSize) && !mNewsRecycleView.canScrollVertically(1)
                            && !mLoading){
                            mProgressbar.start();
                            // Set before the request so further scroll events during the call do
                            // not start duplicates.
                            mLoading = true;
                            loadNextList();
                        }
                    }
                });
            }
            @Override
            public void handleFault( BackendlessFault fault ){
                mProgressbar.stop();
                // A fault without a message shows nothing; otherwise the lower-cased message is
                // checked for the no-internet text and replaced by the friendlier message.
                String message = fault.getMessage();
                if(message != null){
                    if(message.toLowerCase().contains(Constants.NO_INTERNET)){
                        message = Constants.NO_INTERNET_MESSAGE;
                    }
                    Messenger.showToast(getActivity(), message);
                }
            }
        });
    }


    private void loadNextList(){
        // The offset advances before the query so it asks for the next page; the fault path rolls
        // it back.
        mOffset += mPageSize;
        BackendlessDataQuery query =  BackendlessHelper.setUpQueryWithOffset(mPageSize, mOffset, mSortBy, mWhereClause);
        Backendless.Persistence.of( News.class ).find(query, new AsyncCallback<BackendlessCollection<News>>(){
            @Override
            public void handleResponse( BackendlessCollection<News> foundNews ){
                mProgressbar.stop();
                // A null or empty page adds nothing and leaves mOffset past the end of the list, so
                // the item count check asks for no further page.
                if(foundNews != null && foundNews.getCurrentPage().size() > 0){
                    // addItems appends to the adapter's list and redraws the whole list.
                    mNewsRecyclerViewAdapter.addItems(foundNews.getCurrentPage());
                }
                mLoading = false;
            }
            @Override
            public void handleFault( BackendlessFault fault ){
                mProgressbar.stop();
                String message = fault.getMessage();
                if(message != null){
                    if(message.toLowerCase().contains(Constants.NO_INTERNET)){
                        message = Constants.NO_INTERNET_MESSAGE;
                    }
                    Messenger.showToast(getActivity(), message);
                }
                // Rolling the offset back lets the next scroll to the bottom ask for the same page
                // again.
                mOffset = mOffset - mPageSize;
                mLoading = false;
            }
        });
    }

    private void refreshNewsList(){
        // A refresh always asks for the first page, whatever mOffset is.
        BackendlessDataQuery query =  BackendlessHelper.setUpQueryWithOffset(mPageSize, 0, mSortBy, mWhereClause);
        Backendless.Persistence.of( News.class ).find(query, new AsyncCallback<BackendlessCollection<News>>(){
            @Override
            public void handleResponse( BackendlessCollection<News> foundNews ){
                // On a null or empty page the current list and mOffset are kept.
                if(foundNews != null && foundNews.getCurrentPage().size() > 0){
                    mNewsRecyclerViewAdapter.replaceList(foundNews.getCurrentPage());
                    mLoading = false;
                    // The list now holds only the first page again, so paging restarts from offset
                    // 0.
                    mOffset = 0;
                }
                // The swipe spinner is dismissed on both response paths and on fault.
                mSwipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void handleFault( BackendlessFault fault ){
                String message = fault.getMessage();
                if(message != null){
                    if(message.toLowerCase().contains(Constants.NO_INTERNET)){
                        message = Constants.NO_INTERNET_MESSAGE;
                    }
                    Messenger.showToast(getActivity(), message);
                }
                // Cleared here as well, though a refresh only starts while mLoading is false.
                mLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }



    @Override
    public void onDestroy(){
        // Closed before the superclass call.
        mDbHelper.closeDB();
        super.onDestroy();
    }

    /**
     * Holds one mutable list of News, and each item picks its row layout through getViewType; the
     * type values are the constants at the end of the class.
     */
    private class NewsRecyclerViewAdapter extends RecyclerView.Adapter<NewsRecyclerViewAdapter.ViewHolder> {
        List<News> newsList;

        NewsRecyclerViewAdapter(List<News> news){
            newsList = news;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView){
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
            ViewHolder holder;
            // normal
            if(viewType == NORMAL){
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item, viewGroup, false);
                v.setOnClickListener(new MyOnClickListener());
                holder = new NewsViewHolder(v);
            // full image
            }else if(viewType == FULL_IMAGE){
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item_two, viewGroup, false);
                v.setOnClickListener(new MyOnClickListener());
                holder = new NewsTwoViewHolder(v);
            // ads
            }else{
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item_two, viewGroup, false);
                // Ad rows open their URL through Utility.openUrl and are not recorded as read.
                v.setOnClickListener(new AdViewOnClickListener());
                holder = new NewsTwoViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position){
            // Every branch sets the title color both ways because recycled views keep the color
            // from their last item; gray means the object id is stored as read.
            if(viewHolder.getItemViewType() == NORMAL){
                NewsViewHolder holder = (NewsViewHolder) viewHolder;
                holder.newsTitle.setText(newsList.get(position).getTitle());
                holder.newsSource.setText(newsList.get(position).getSource());
                // Picasso loads the image URL asynchronously into the row's image view.
                com.squareup.picasso.Picasso.with(NewsListFragment.this.getContext())
                        .load(newsList.get(position).getImageUrl())
                        .into(holder.newsImage);
                if(mDbHelper.findReadNewsById(newsList.get(position).getObjectId())){
                    holder.newsTitle.setTextColor(Color.GRAY);
                }else{
                    holder.newsTitle.setTextColor(Color.BLACK);
                }
            }else if(viewHolder.getItemViewType() == FULL_IMAGE){
                NewsTwoViewHolder holder = (NewsTwoViewHolder) viewHolder;
                holder.newsTitle.setText(newsList.get(position).getTitle());
                holder.newsSource.setText(newsList.get(position).getSource());
                com.squareup.picasso.Picasso.with(NewsListFragment.this.getContext())
                        .load(newsList.get(position).getImageUrl())
                        .into(holder.newsImage);
                if(mDbHelper.findReadNewsById(newsList.get(position).getObjectId())){
                    holder.newsTitle.setTextColor(Color.GRAY);
                }else{
                    holder.newsTitle.setTextColor(Color.BLACK);
                }
            }else{
                NewsTwoViewHolder holder = (NewsTwoViewHolder) viewHolder;
                holder.newsTitle.setText(newsList.get(position).getTitle());
                holder.newsSource.setText(newsList.get(position).getSource());
                com.squareup.picasso.Picasso.with(NewsListFragment.this.getContext())
                        .load(newsList.get(position).getImageUrl())
                        .into(holder.newsImage);
                if(mDbHelper.findReadNewsById(newsList.get(position).getObjectId())){
                    holder.newsTitle.setTextColor(Color.GRAY);
                }else{
                    holder.newsTitle.setTextColor(Color.BLACK);
                }

            }
        }
        @Override
        public int getItemCount(){
            return newsList.size();
        }

        /**
         * The adapter takes the given list as its own, so later addItems calls append to it.
         */
        public void replaceList(List<News> news){
            newsList = news;
            this.notifyDataSetChanged();
        }

        public void addItems(List<News> news){
            // Mutates the list this adapter holds in place.
            newsList.addAll(news);
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position){
            // Any value other than NORMAL or FULL_IMAGE is built as an ad row.
            return newsList.get(position).getViewType();
        }

        class AdViewOnClickListener implements View.OnClickListener{
            @Override
            public void onClick(View v){
                // Maps the clicked row view back to its adapter position to find its News item.
                int itemPosition = mNewsRecycleView.getChildPosition(v);
                Utility.openUrl(NewsListFragment.this.getActivity(), newsList.get(itemPosition).getNewsUrl());
            }
        }

        class MyOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                int itemPosition = mNewsRecycleView.getChildPosition(v);
                // The id is stored only once; the next bind of this row shows its title in gray.
                if(!mDbHelper.findReadNewsById(newsList.get(itemPosition).getObjectId())){
                    mDbHelper.insertReadNews(newsList.get(itemPosition).getObjectId());
                }
                // WEB_PAGE_TITLE_KEY is not set here, so WebPageActivity shows the favourite and
                // comment menu items for this article.
                Intent intent = new Intent(NewsListFragment.this.getContext(), WebPageActivity.class);
                intent.putExtra(Constants.NEWS_OBJECT_ID_KEY, newsList.get(itemPosition).getObjectId());
                intent.putExtra(Constants.NEWS_TITLE_KEY, newsList.get(itemPosition).getTitle());
                intent.putExtra(Constants.NEWS_IMAGE_URL_KEY, newsList.get(itemPosition).getImageUrl());
                intent.putExtra(Constants.NEWS_SOURCE_URL_KEY, newsList.get(itemPosition).getNewsUrl());
                NewsListFragment.this.startActivity(intent);
            }
        }

        /**
         * Binds the views of the news_item layout used by NORMAL rows.
         */
        public class NewsViewHolder extends ViewHolder {
            CardView cv;
            TextView newsTitle;
            TextView newsSource;
            ImageView newsImage;

            NewsViewHolder(View itemView) {
                super(itemView);
                cv = (CardView) itemView.findViewById(R.id.news_card_view);
                newsTitle = (TextView) itemView.findViewById(R.id.news_title);
                newsSource = (TextView) itemView.findViewById(R.id.news_source);
                newsImage = (ImageView) itemView.findViewById(R.id.news_image);
            }
        }

        /**
         * Binds the views of the news_item_two layout used by FULL_IMAGE and ad rows.
         */
        public class NewsTwoViewHolder extends ViewHolder {
            CardView cv;
            TextView newsTitle;
            TextView newsSource;
            ImageView newsImage;

            NewsTwoViewHolder(View itemView) {
                super(itemView);
                cv = (CardView) itemView.findViewById(R.id.news_two_card_view);
                newsTitle = (TextView) itemView.findViewById(R.id.news_two_title);
                newsSource = (TextView) itemView.findViewById(R.id.news_two_source);
                newsImage = (ImageView) itemView.findViewById(R.id.news_two_image);
            }
        }

        /**
         * Common base so onCreateViewHolder can return either holder type.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View v) {
                super(v);
            }
        }
        /**
         * Compared with the values returned by News.getViewType.
         */
        public static final int NORMAL = 0;
        public static final int FULL_IMAGE = 1;
        public static final int ADS = 2;
    }
}
