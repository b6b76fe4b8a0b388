/*
 * Exercises the main screen's navigation under Robolectric. openMain signs in a customer and
 * starts MainActivity with an optional launch_fragment extra. The tests then drive the navigation
 * drawer, the back key and the intent extra, and check which fragment fills R.id.container and
 * what the action bar title reads. openDrawer and pickFromDrawer advance the drawer by hand
 * through frames, so it has finished opening or closing before the next assertion. The last test
 * covers the launcher's splash countdown and launch counter.
 */
package com.valradex;

import static com.valradex.AppTestSupport.app;
import static com.valradex.AppTestSupport.idleFor;
import static com.valradex.AppTestSupport.shown;
import static com.valradex.AppTestSupport.signIn;
import static com.valradex.AppTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valradex.fragments.ContactUsFragment;
import com.valradex.fragments.FAQFragment;
import com.valradex.fragments.OffersFragment;
import com.valradex.fragments.OrderHistoryFragment;
import com.valradex.fragments.OrderStatusFragment;
import com.valradex.fragments.PlaceOrderFragment;
import com.valradex.fragments.PricingFragment;
import com.valradex.fragments.UserProfileFragment;
import com.valradex.fragments.AddressListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * A null launchFragment still puts the extra, with no value. idleFor(1) lets work posted
     * during setup run before the caller looks at views.
     */
    private static MainActivity openMain(String launchFragment) {
        signIn("cust", "pw", "CUSTOMER");
        Intent intent = new Intent(app(), MainActivity.class).putExtra("launch_fragment", launchFragment);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleFor(1);
        return main;
    }

    /**
     * Returns whatever fragment currently fills the content container, or null if none. Tests
     * compare its class with the screen they expect.
     */
    private static Object screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the drawer's animation as the screen's frames would. */
    static void frames(DrawerLayout drawer) {
        // Sixty steps of 16 ms give the drawer close to one second of looper time. computeScroll,
        // which a draw pass would normally call, moves the drawer's settle one step each time;
        // without it the drawer would never reach fully open or closed.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static DrawerLayout openDrawer(AppCompatActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        frames(drawer);
        return drawer;
    }

    static void pickFromDrawer(AppCompatActivity main, int position) {
        DrawerLayout drawer = openDrawer(main);
        // The drawer fragment's root view is the menu ListView. performItemClick gets no row view
        // and passes the position as the id too, so the test relies on the click handler needing
        // only the position.
        ListView menu = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        menu.performItemClick(null, position, position);
        // Runs frames again so any drawer motion started by the pick has settled before the caller
        // checks the screen.
        frames(drawer);
    }

    private static void back(MainActivity main) {
        // Both the down and the up event go through dispatchKeyEvent, so the activity's normal key
        // handling sees a complete back press rather than a direct onBackPressed call.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(1);
    }

    @Test
    public void drawerEntriesOpenTheirScreensWithTheirTitles() {
        MainActivity main = openMain(null);
        ListView menu = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        Class<?>[] screens = {PlaceOrderFragment.class, OrderStatusFragment.class, OffersFragment.class,
                AddressListFragment.class, OrderHistoryFragment.class, ContactUsFragment.class, FAQFragment.class,
                UserProfileFragment.class, PricingFragment.class};
        String[] titles = {"Place Order", "Track Order", "Offers", "Saved Addresses", "Order History",
                "Contact Us", "FAQ", "Profile", "Pricing"};
        // The adapter must have exactly one row per expected screen, so an added or removed drawer
        // entry fails here before the loop runs.
        assertEquals(screens.length, menu.getAdapter().getCount());
        // Rows 3 and 8 are checked for their icon resources: Saved Addresses uses location and
        // Pricing uses price_mid.
        ImageView icon = menu.getAdapter().getView(3, null, menu).findViewById(R.id.image_icon);
        assertEquals(R.drawable.location, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon = menu.getAdapter().getView(8, null, menu).findViewById(R.id.image_icon);
        assertEquals(R.drawable.price_mid, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The walk goes from the last entry down to the first. The final pick therefore reaches
        // Place Order coming from Track Order, so every entry is shown to switch the container and
        // set its own title.
        for (int i = screens.length - 1; i >= 0; i--) {
            pickFromDrawer(main, i);
            assertEquals(screens[i], screen(main).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void backKeyClosesTheDrawerThenReturnsToPlaceOrder() {
        // The first back press only closes the open drawer and leaves Contact Us in place. The
        // second replaces Contact Us with Place Order instead of finishing the activity.
        MainActivity main = openMain("CONTACT_US");
        DrawerLayout drawer = openDrawer(main);
        back(main);
        // The close animation needs frames of its own before isDrawerOpen turns false.
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(screen(main) instanceof ContactUsFragment);
        back(main);
        assertTrue(screen(main) instanceof PlaceOrderFragment);
        assertEquals("Place Order", main.getSupportActionBar().getTitle());
        assertFalse(main.isFinishing());
    }

    @Test
    public void launchFragmentOpensThatScreenAndAnUnknownNameKeepsPlaceOrder() {
        assertTrue(screen(openMain("OFFERS")) instanceof OffersFragment);
        // An unrecognised launch_fragment name falls back to Place Order rather than leaving the
        // container empty.
        assertTrue(screen(openMain("NO_SUCH_SCREEN")) instanceof PlaceOrderFragment);
    }

    @Test
    public void profileShowsTheUserAndTheTokenStatus() {
        MainActivity main = openMain("USER_PROFILE");
        // The email and phone shown are those of the customer that signIn stores.
        assertEquals("a@b.in", ((TextView) main.findViewById(R.id.email_id)).getText().toString());
        assertEquals("9876543210", ((TextView) main.findViewById(R.id.phone_number)).getText().toString());
        ImageView status = main.findViewById(R.id.gcm_status);
        // With sentTokenToServer unset, the status icon is ic_menu_delete. After the preference is
        // set to true, a newly opened profile shows ic_menu_add.
        assertEquals(android.R.drawable.ic_menu_delete, shadowOf(status.getDrawable()).getCreatedFromResId());

        app().getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE).edit().putBoolean("sentTokenToServer", true).commit();
        status = openMain("USER_PROFILE").findViewById(R.id.gcm_status);
        assertEquals(android.R.drawable.ic_menu_add, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contactAndFaqShowTheirTexts() {
        // Contact Us puts its text in a TextView that is the fragment's whole view. FAQ is loaded
        // into a WebView with loadDataWithBaseURL, and the shadow keeps the data of the last such
        // call.
        TextView contact = (TextView) ((ContactUsFragment) screen(openMain("CONTACT_US"))).getView();
        assertTrue(contact.getText().toString().contains("support@example.com"));
        WebView faq = openMain("FAQ").findViewById(R.id.faq_webview);
        assertTrue(shadowOf(faq).getLastLoadDataWithBaseURL().data.contains("How do I place an order?"));
    }

    @Test
    public void pricingShowsTheTilesAndTheirDetails() {
        MainActivity main = openMain("PRICING");
        GridView grid = main.findViewById(R.id.pricing_tiles_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // GridView children exist only after layout, so populateItems builds them before the
        // second tile, getChildAt(1), is read and clicked.
        shadowOf(grid).populateItems();
        assertEquals("2 to 5 km", ((TextView) grid.getChildAt(1).findViewById(R.id.grid_item_title)).getText().toString());
        grid.getChildAt(1).performClick();
        idleFor(1);
        // The tile's details appear in a MaterialDialog, fetched with the shared helper from
        // OrderingTest.
        assertEquals("Rs 40 a delivery, up to 10 items.", ((TextView) OrderingTest.dialog().getCustomView()
                .findViewById(R.id.offer_details)).getText().toString());
    }

    @Test
    public void splashCountsLaunchesAndShortensFromTheSixth() {
        // A first launch shows the countdown wheel. After 3 the welcome image is help_2, and after
        // 14 more (17 in all, as in LaunchTest.launch) SmsActivity starts.
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(shown(splash.findViewById(R.id.countdown_timer_seconds)));
        idleFor(3);
        assertEquals(R.drawable.help_2, shadowOf(splash.findViewById(R.id.welcome_image_container).getBackground()).getCreatedFromResId());
        idleFor(14);
        startNext(SmsActivity.class);
        // The launch counter need not be written by the time the next activity starts, so the test
        // polls until it reads 1.
        AppTestSupport.idleUntil(() -> app().getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE).getInt("launch_count", 0) == 1);

        // With 5 stored, the next launch is the sixth. The countdown wheel is hidden, and idling 2
        // is enough to reach SmsActivity.
        app().getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE).edit().putInt("launch_count", 5).commit();
        splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertFalse(shown(splash.findViewById(R.id.countdown_timer_seconds)));
        idleFor(2);
        startNext(SmsActivity.class);
    }
}
