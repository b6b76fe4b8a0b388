/*
 * Checks where the app goes after the launcher screen. Each test seeds or clears the stored
 * sign-in state, builds LauncherActivity, lets the main looper run through the splash with
 * AppTestSupport.idleFor, and then asserts which activity AppTestSupport.startNext finds started.
 * SignUpTest reuses launch to reach the sign-up screen the same way.
 */
package com.valradex;

import static com.valradex.AppTestSupport.idleFor;
import static com.valradex.AppTestSupport.signIn;
import static com.valradex.AppTestSupport.startNext;
import static com.valradex.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.valradex.fragments.PlaceOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Starts the launcher as the home screen would, with the MAIN action and the LAUNCHER
     * category. It then idles for 17, the same total the splash test in NavigationTest spends (3
     * then 14) before the next activity appears.
     */
    static void launch() {
        Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idleFor(17);
    }

    @Test
    public void newInstallLeadsToSignUp() {
        launch();
        startNext(SmsActivity.class);
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        idleFor(1);
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        // The rest of the lifecycle runs before idling, so any delayed start still queued from the
        // splash would fire after the activity is gone. The null check proves that nothing was
        // started.
        splash.pause().stop().destroy();
        idleFor(17);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void storedCustomerLeadsToPlaceOrder() {
        signIn("cust", "pw", "CUSTOMER");
        launch();
        MainActivity main = startNext(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaceOrderFragment);
        assertEquals("Place Order", main.getSupportActionBar().getTitle());
    }

    @Test
    public void userWithoutCredentialsIsSignedOut() {
        // The stored user has a type but no username or password. The launch must treat it as
        // signed out and remove the whole "user" entry.
        app().getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"userType\":\"CUSTOMER\"}").commit();
        launch();
        startNext(SmsActivity.class);
        assertFalse(app().getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE).contains("user"));
    }
}
