/*
 * Routes the app's launch. With no account of the app's type on the device, it starts the intro
 * for a result and finishes if the login does not succeed. Otherwise, or after a successful login,
 * Start loads the bearer token and user id into App.AppSettings, starts the realtime service and
 * puts the profile browser in the content frame. Drawer taps go through SelectDrawerItem to
 * ShowFragment, which clears the back stack and stacks one screen over the home screen. StateSaved
 * is set in onSaveInstanceState and cleared on resume, and it gates every fragment commit here. A
 * chat notification that arrives while state is saved waits in NotificationPending until
 * onPostResume.
 */
package com.dralador.mobile.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralador.mobile.android.auth.Util;
import com.dralador.mobile.android.chat.ChatContactsFragment;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.Models;
import com.dralador.mobile.android.guide.AppIntroActivity;
import com.dralador.mobile.android.profile.AppInvitesFragment;
import com.dralador.mobile.android.profile.MyProfileFragment;
import com.dralador.mobile.android.profile.ProfileBrowserFragment;
import com.dralador.mobile.android.profile.SettingsFragment;
import com.dralador.mobile.android.realtime.WakefulRealtimeService;
import com.dralador.mobile.android.search.SearchFragment;
import com.dralador.mobile.android.search.SearchPreferencesChanged;

/**
 * The launcher. Without the device account the intro (login) runs first. Holds the toolbar, the
 * navigation drawer and the content frame, with the match browser as the home screen.
 */
public class MainActivity extends AppCompatActivity implements SearchPreferencesChanged {

    /**
     * Request code that matches the intro's result in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;
    /**
     * The home browser is added under this tag so OnSearchPreferencesChanged can find it later,
     * even while another screen has replaced its view.
     */
    private static final String TAG_PROFILE_BROWSER = "ProfileBrowser";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * True from onSaveInstanceState until the next resume. While it is true, SelectDrawerItem and
     * ShowFragment skip their transactions.
     */
    private boolean StateSaved = false;
    /**
     * Set when a notification intent arrives while state is saved. onPostResume consumes it once
     * and then opens the chats.
     */
    private boolean NotificationPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Rows come from the drawer_items array, and their positions are the case numbers in
        // SelectDrawerItem, so the order of the array and the switch must agree.
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectDrawerItem(position);
            }
        });
        // Links the toolbar's home button to the drawer. Adding it as a drawer listener lets its
        // icon follow the drawer as it slides.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Only the first account of this type is used. The type string must match the one the
        // login screens create the account with.
        Account[] Accounts = AccountManager.get(this).getAccountsByType("com.dralador.mobile.android");
        if (Accounts.length == 0) {
            // A recreated activity already waits for the intro's result.
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(this, AppIntroActivity.class), REQUEST_LOGIN);
            }
        } else {
            // On a restored activity the fragment manager brings back the content screens itself,
            // so ShowHome is false and no second browser is added. The token and service are still
            // set up.
            Start(Accounts[0], savedInstanceState == null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            Account[] Accounts = AccountManager.get(this).getAccountsByType("com.dralador.mobile.android");
            // Accounts are read again because the intro creates the account. A cancelled or failed
            // intro, or a missing account, finishes the launcher.
            if (resultCode != RESULT_OK || Accounts.length == 0) {
                finish();
            } else {
                // ShowHome is true because this is the first display after a login.
                Start(Accounts[0], true);
            }
        }
    }

    /**
     * Reads the token and user id, shows the home screen (unless restored), starts the realtime
     * chat and follows a chat notification.
     */
    private void Start(Account Account, boolean ShowHome) {
        // Reads the token stored at login with setAuthToken. If none is cached this is null, and
        // Api then sends requests without an Authorization header.
        App.AppSettings.BearerToken = AccountManager.get(this).peekAuthToken(Account, "Bearer Token");
        // Must follow the line above, since GetUserId reads the BearerToken just set. Me keeps its
        // previous value when the token has no numeric sub.
        Long Me = Util.GetUserId(this);
        if (Me != null) {
            App.AppSettings.Me = Me;
        }
        // Runs on every Start, including after a restore.
        startService(new Intent(this, WakefulRealtimeService.class));
        if (ShowHome) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new ProfileBrowserFragment(), TAG_PROFILE_BROWSER).commit();
            // A launch from a chat notification opens the chats right after the browser is placed,
            // stacked so Back returns to the browser.
            OpenChatsIfNotification(getIntent());
        }
    }

    private void OpenChatsIfNotification(Intent intent) {
        // Compared by reference. This holds because deserializing an enum yields its single
        // constant. A missing extra or any other type leaves the home screen as it is.
        if (intent != null && intent.getSerializableExtra("NotificationType") == Models.NotificationType.ChatMessage) {
            ShowFragment(new ChatContactsFragment(), null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a deferred notification, read through getIntent in
        // onPostResume, is this one and not the launch intent.
        setIntent(intent);
        if (!IsStateSaved()) {
            OpenChatsIfNotification(intent);
        } else {
            // The commit would fail now, so the chats open after the next resume.
            NotificationPending = true;
        }
    }

    private void SelectDrawerItem(int Position) {
        switch (Position) {
            case 0:
                // Browse: back to the home screen.
                if (!IsStateSaved()) {
                    // A null name with POP_BACK_STACK_INCLUSIVE removes every entry, leaving only
                    // the browser, which was added without a back-stack entry.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
            case 1:
                ShowFragment(new MyProfileFragment(), getString(R.string.title_my_profile));
                break;
            case 2:
                ShowFragment(new SearchFragment(), "SearchFragment");
                break;
            case 3:
                ShowFragment(new ChatContactsFragment(), null);
                break;
            case 4:
                ShowFragment(new SettingsFragment(), getString(R.string.title_settings));
                break;
            case 5:
                ShowFragment(new AppInvitesFragment(), getString(R.string.title_app_invites));
                break;
        }
        // Runs for every position, including ones outside 0–5, which otherwise do nothing. It also
        // runs when state is saved and the transaction was skipped.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Opens a screen over the home screen; Back returns to the home screen. Skipped once state is
     * saved, since a commit then throws.
     */
    private void ShowFragment(Fragment fragment, String BackStackName) {
        if (!IsStateSaved()) {
            FragmentManager fragmentManager = getFragmentManager();
            // Clearing first keeps at most one screen above home. For example, Profile then Search
            // then Back lands on the browser, not on Profile.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(BackStackName).commit();
        }
    }

    /**
     * Reports this activity's own flag, not the fragment manager's.
     */
    public boolean IsStateSaved() {
        return StateSaved;
    }

    @Override
    public void OnSearchPreferencesChanged() {
        // The browser is kept on the back stack while the search screen shows; it searches page 1
        // again when its view is next created.
        ProfileBrowserFragment Browser = (ProfileBrowserFragment) getFragmentManager().findFragmentByTag(TAG_PROFILE_BROWSER);
        // Null when no browser has been added. Then there is nothing to refresh.
        if (Browser != null) {
            Browser.SearchPreferencesUpdated();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared as soon as the activity resumes, so drawer taps work again.
        StateSaved = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Cleared again before the pending notification is handled, so ShowFragment inside
        // OpenChatsIfNotification does not skip its commit.
        StateSaved = false;
        if (NotificationPending) {
            // Reset before handling, so one notification opens the chats only once.
            NotificationPending = false;
            OpenChatsIfNotification(getIntent());
        }
    }

    /**
     * Back closes the top screen (a framework fragment) first, as Activity does on Android; done
     * here because the Robolectric host's Activity only finishes.
     */
    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when the stack is empty. That happens on the home
        // screen, whose browser has no back-stack entry, so Back there falls through and leaves
        // the activity.
        if (getFragmentManager().isStateSaved() || !getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's icon in line with the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button tap and opens or closes the drawer. Other items go
        // to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
