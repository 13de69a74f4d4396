/*
 * Hosts one fragment at a time in R.id.content and swaps it from the navigation drawer. Items that
 * map to a fragment replace the content and set the toolbar title; profiles and offline start
 * other activities, and logout ends the session, none of which changes the content. The drawer
 * header shows NAME and PROFILE_IMAGE from SharedPref, read again whenever a local
 * "UIUpdate_event" broadcast arrives. The receiver is registered in onCreate and removed in
 * onDestroy, so updates reach the header only while this activity exists.
 */
package com.teltenor.com.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltenor.com.R;
import com.teltenor.com.ui.fragments.CommonFragment;
import com.teltenor.com.ui.fragments.History;
import com.teltenor.com.ui.fragments.MainCategory;
import com.teltenor.com.ui.fragments.PaymentsFragment;
import com.teltenor.com.ui.fragments.Profile;
import com.teltenor.com.ui.fragments.SettingsFragment;
import com.teltenor.com.ui.fragments.SpamFragment;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

/**
 * The main screen: a toolbar, the screen in R.id.content, and a drawer that opens every screen
 * and shows the current profile, refreshed on the local broadcast "UIUpdate_event".
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /** The app's name in the toolbar, shown on home only. */
    public static TextView title;
    private DrawerLayout drawer;
    private TextView profileName;
    private ImageView profileImage;

    /**
     * Re-reads SharedPref rather than the intent, so a sender only needs to save the new values
     * and then broadcast the event.
     */
    private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProfile();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Static, so it is null until a MainActivity has run onCreate and then points at that
        // activity's toolbar view.
        title = (TextView) findViewById(R.id.toolbar_title);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawer.addDrawerListener(toggle);
        // syncState after adding the listener so the drawer icon matches the drawer's current
        // state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        profileName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.profile_name);
        profileImage = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_picture);
        // Filled once before registering the receiver so the header is right even if no broadcast
        // ever comes.
        showProfile();
        LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, new IntentFilter("UIUpdate_event"));
        // Only on a fresh start: after a rotation the fragment manager restores the previous
        // fragment, and selecting home again would replace it.
        if (savedInstanceState == null) {
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
        }
    }

    private void showProfile() {
        profileName.setText(SharedPref.getKey(this, "NAME"));
        // Glide shows ic_profile when the stored image fails to load.
        Glide.with(this).load(SharedPref.getKey(this, "PROFILE_IMAGE")).error(R.drawable.ic_profile).into(profileImage);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Stays null for items that start an activity or log out, which leaves the current content
        // as it is.
        Fragment fragment = null;
        switch (item.getItemId()) {
            case R.id.nav_home:
                fragment = new CommonFragment();
                break;
            case R.id.nav_categories:
                fragment = new MainCategory();
                break;
            case R.id.nav_history:
                fragment = new History();
                break;
            case R.id.nav_spam:
                fragment = new SpamFragment();
                break;
            case R.id.nav_profile:
                fragment = new Profile();
                break;
            case R.id.nav_payments:
                fragment = new PaymentsFragment();
                break;
            case R.id.nav_settings:
                fragment = new SettingsFragment();
                break;
            case R.id.nav_profiles:
                startActivity(new Intent(this, ManageProfileActivity.class));
                break;
            case R.id.nav_offline:
                startActivity(new Intent(this, OfflineVideos.class));
                break;
            case R.id.nav_logout:
                logout();
                break;
        }
        if (fragment != null) {
            // On home the custom title TextView shows and the action bar title is blank; elsewhere
            // the TextView is hidden and the menu item's title is used instead.
            boolean home = item.getItemId() == R.id.nav_home;
            title.setVisibility(home ? View.VISIBLE : View.GONE);
            getSupportActionBar().setTitle(home ? "" : item.getTitle());
            // replace without a back stack entry, so back leaves the activity rather than
            // returning to the previous screen.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
        // Closed for every item, including ones that start another activity or log out.
        drawer.closeDrawer(GravityCompat.START);
        // true marks the item as handled so the drawer shows it selected.
        return true;
    }

    /** Tells the server, clears the session and returns to Login. */
    public void logout() {
        // The server call comes first; then Login starts in a new task that clears this one, so
        // back cannot return to the main screen.
        UIUtils.callLogoutAPI(this);
        Intent intent = new Intent(this, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate so the receiver cannot call showProfile after
        // this activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
        super.onDestroy();
    }
}
