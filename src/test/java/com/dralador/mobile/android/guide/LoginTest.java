/*
 * Runs the first start of the app end to end under Robolectric. MainActivity starts the intro for
 * a result. The test pages through the intro's guide and taps its login button. It then checks the
 * account and the default search preferences the login stored, and hands the OK result back to
 * MainActivity by hand so that MainActivity shows the profile browser.
 */
package com.dralador.mobile.android.guide;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dralador.mobile.android.AppTestBase;
import com.dralador.mobile.android.MainActivity;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.profile.Models;
import com.dralador.mobile.android.profile.ProfileBrowserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void FirstStartLogsInAVerifiedUserAndShowsMatches() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The intent MainActivity started for a result is kept, so the same intent can be used to
        // build the intro and later to deliver its result.
        ShadowActivity.IntentForResult intro = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(AppIntroActivity.class.getName(), intro.intent.getComponent().getClassName());

        // The intro is built from the captured intent so it receives exactly the extras
        // MainActivity sent.
        ActivityController<AppIntroActivity> introController = Robolectric.buildActivity(AppIntroActivity.class, intro.intent).setup();
        AppIntroActivity activity = introController.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guidePages);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages counted above, so the dot read next is the last
        // one in the dot row.
        pager.setCurrentItem(3);
        ImageView lastDot = (ImageView) ((android.view.ViewGroup) activity.findViewById(R.id.viewGroup)).getChildAt(3);
        assertEquals(R.drawable.circle_grey, shadowOf(lastDot.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.btnFbLogin).performClick();
        // The login completes through later work, so the result code is read only once the intro
        // is finishing.
        WaitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        // The login must have created exactly one account of the app's type, holding a token under
        // "Bearer Token".
        Account[] accounts = manager.getAccountsByType("com.dralador.mobile.android");
        assertEquals(1, accounts.length);
        assertNotNull(manager.peekAuthToken(accounts[0], "Bearer Token"));
        Models.SearchPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication()).getSearchPreferences();
        assertTrue(prefs.Gender.contains(Models.Gender.Female));
        assertTrue(prefs.SexualOrientation.contains(Models.SexualOrientation.Straight));

        // The intro is torn down before its result is delivered, as happens when a finished
        // activity returns.
        introController.pause().stop().destroy();
        // Robolectric does not pass the result back on its own; receiveResult feeds MainActivity's
        // result handling with the captured request intent.
        shadowOf(main.get()).receiveResult(intro.intent, Activity.RESULT_OK, new Intent());
        WaitFor(() -> main.get().getFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileBrowserFragment);
    }
}
