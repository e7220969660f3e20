/*
 * Shows a web page from the launching intent's URL in a WebView and, for news articles, lets the
 * user star them into local favourites or open their comments. All intent extras are read once in
 * onCreate. A non-empty page title marks a page that is not an article: it becomes the action bar
 * title, and the favourite and comment menu items are hidden. A DBHelper opened in onCreate and
 * closed in onDestroy checks, inserts and deletes favourites by object id.
 */
package com.altavik.acgdaily.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavik.acgdaily.Constants;
import com.altavik.acgdaily.R;
import com.altavik.acgdaily.utilities.DBHelper;
import com.altavik.acgdaily.utilities.Messenger;

public class WebPageActivity extends AppCompatActivity{
    private WebView mWebView;
    /**
     * Every field is reassigned from the intent, so any absent extra becomes null, which is why
     * mPageTitle is null-checked.
     */
    private String mObjectId, mTitle, mImageUrl, mSourceUrl, mPageTitle = "";
    private MenuItem mTag;
    private DBHelper mDBHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page_activity);
        mDBHelper = new DBHelper(this);

        Intent intent = getIntent();
        if(intent != null){
            mObjectId = intent.getStringExtra(Constants.NEWS_OBJECT_ID_KEY);
            mTitle = intent.getStringExtra(Constants.NEWS_TITLE_KEY);
            mImageUrl = intent.getStringExtra(Constants.NEWS_IMAGE_URL_KEY);
            mSourceUrl = intent.getStringExtra(Constants.NEWS_SOURCE_URL_KEY);
            mPageTitle = intent.getStringExtra(Constants.WEB_PAGE_TITLE_KEY);
        }


        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if(mPageTitle != null && !mPageTitle.equals("")){
                getSupportActionBar().setTitle(mPageTitle);
            }
        }

        mWebView = (WebView) findViewById(R.id.web_page_web_view);
        // MyBrowser keeps followed links inside this WebView.
        mWebView.setWebViewClient(new MyBrowser());
        //Enable javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        //load webpage
        mWebView.loadUrl(mSourceUrl);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_page, menu);
        // Kept so tagNews can swap its icon later.
        mTag = menu.findItem(R.id.menu_tag_news);
        if(mPageTitle != null && !mPageTitle.equals("")){
            mTag.setVisible(false);
            menu.findItem(R.id.menu_comment).setVisible(false);
        }else{
            if(isNewsTagged()){
                // star2 marks a stored favourite; otherwise the icon from the menu resource stays.
                mTag.setIcon(R.drawable.star2);
            }

        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:{
                finish();
                return true;
            }
            case R.id.menu_tag_news:{
                tagNews();
                return true;
            }
            case R.id.menu_comment:{
                Intent intent = new Intent(this, CommentActivity.class);
                // The comment screen receives this article's object id.
                intent.putExtra(Constants.POST_COMMENT_ID_KEY, mObjectId);
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isNewsTagged(){
        // True when a favourite with this object id is stored.
        return mDBHelper.findNewsById(mObjectId);
    }

    private void tagNews(){

        // Toggles the favourite: a stored article is deleted, otherwise it is inserted with its
        // title, image and source URL, and the icon is switched to match.
        if(isNewsTagged()){
            Messenger.showToast(getApplicationContext(), "Article has been removed from your favourite");
            mDBHelper.deleteNews(mObjectId);
            mTag.setIcon(R.drawable.star);
        }else{
            Messenger.showToast(getApplicationContext(), "Article has been added to your favourite");
            mDBHelper.insertNews(mObjectId, mTitle, mImageUrl, mSourceUrl);
            mTag.setIcon(R.drawable.star2);
        }

    }


    // Manages the behavior when URLs are loaded
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here means the WebView handles the link itself
            // rather than handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onDestroy(){
        mDBHelper.closeDB();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity and resumed after it, following the activity
        // lifecycle.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    // Check if the key event was the Back button and if there's history
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history and falls back to the default handling only when
        // there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
