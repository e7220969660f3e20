/*
 * Configures the Backendless client first and then builds a one-page news screen, so every later
 * request from the list fragment goes to the server chosen here. The pager's adapter creates a
 * NewsListFragment on demand and gives it the launching intent's extras. That is how a filter
 * passed to the launcher reaches the list. Menu taps only start other activities, and the class
 * keeps no state of its own.
 */
package com.altavik.acgdaily.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.backendless.Backendless;
import com.altavik.acgdaily.Constants;
import com.altavik.acgdaily.R;

/**
 * Launcher: sets up Backendless, shows the news list in a ViewPager and opens the favourite and
 * feedback screens from its menu. The intent's extras become the list's arguments.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server is the "backendless.url" system property, by default the product's own.
        Backendless.setUrl(System.getProperty("backendless.url", Constants.BACKENDLESS_SERVER_URL));
        // Runs after setUrl and before the pager is built, so the server address is fixed before
        // the fragment can make its first request.
        Backendless.initApp(this, Constants.BACKENDLESS_APPLICATION_ID, Constants.BACKENDLESS_SECRET_KEY,
                Constants.APP_VERSION);
        setTitle(Constants.APP_NAME);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                NewsListFragment fragment = new NewsListFragment();
                // getExtras returns null for an intent with no extras, and the fragment then gets
                // null arguments.
                fragment.setArguments(getIntent().getExtras());
                return fragment;
            }

            @Override
            public int getCount() {
                // Only one page exists; a higher count would make getItem build more identical
                // list fragments with the same arguments.
                return 1;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_favourite:
                startActivity(new Intent(this, FavouriteActivity.class));
                return true;
            case R.id.menu_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                return true;
            default:
                // Other ids, including the home button, fall through to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
