/*
 * Runs the customer's ordering flows against a local server that AppTestSupport starts with the
 * DATA fixture: placing orders, editing items, saving addresses, syncing order history and offers,
 * and opening orders and offers. Tests sign in, open MainActivity on a chosen screen, act through
 * views and MaterialDialogs, and check snackbar texts and the lists the app object holds.
 * Server-backed steps are awaited rather than timed: sync counts finished Volley requests, and
 * waitForSnackbar and idleUntil poll until the expected state appears. The server is stopped after
 * each test so the next test can start its own.
 */
package com.valradex;

import static com.valradex.AppTestSupport.app;
import static com.valradex.AppTestSupport.click;
import static com.valradex.AppTestSupport.idleUntil;
import static com.valradex.AppTestSupport.runStartedServices;
import static com.valradex.AppTestSupport.shown;
import static com.valradex.AppTestSupport.signIn;
import static com.valradex.AppTestSupport.snackbarText;
import static com.valradex.AppTestSupport.startNext;
import static com.valradex.AppTestSupport.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest {
    /**
     * Fixture served to the app. It has two users (a customer and a DELIVERY_BOY) and five orders
     * for the customer, with statuses Delivered, Placed, Rejected, Assigned and Placed on days 01
     * to 05. It also has three offers created on days 05, 01 and 08 of the same month. The day-05
     * offer carries an icon, and the day-08 offer has no description.
     */
    static final String DATA = "{\"users\":["
            + "{\"username\":\"cust\",\"password\":\"pw\",\"userType\":\"CUSTOMER\",\"emailAddress\":\"a@b.in\",\"phoneNumber\":\"9876543210\"},"
            + "{\"username\":\"boy\",\"password\":\"pw\",\"userType\":\"DELIVERY_BOY\",\"emailAddress\":\"boy@b.in\",\"phoneNumber\":\"9000000001\"}],"
            + "\"orders\":["
            + order("o1", "Delivered", "01") + "," + order("o2", "Placed", "02") + ","
            + order("o3", "Rejected", "03") + "," + order("o4", "Assigned", "04") + ","
            + order("o5", "Placed", "05") + "],"
            + "\"offers\":["
            + "{\"title\":\"Free delivery\",\"description\":\"No charge this week\",\"createdTime\":\"2026-12-05T10:00:00.000Z\",\"expiryTime\":\"2026-12-30T10:00:00.000Z\","
            + "\"icon\":\"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==\"},"
            + "{\"title\":\"Half price\",\"description\":\"On the first order\",\"createdTime\":\"2026-12-01T10:00:00.000Z\",\"expiryTime\":\"2026-12-30T10:00:00.000Z\"},"
            + "{\"title\":\"Open late\",\"createdTime\":\"2026-12-08T10:00:00.000Z\",\"expiryTime\":\"2026-12-30T10:00:00.000Z\"}]}";

    /**
     * Each test instance owns its own server holder. A test may call startServer again after
     * stopServer, as the failure test does.
     */
    private final AppTestSupport support = new AppTestSupport();

    /**
     * Builds one order for user cust with a single item named "Item " plus the id and quantity 2,
     * created at 09:30 UTC on the given day of the month.
     */
    static String order(String id, String status, String day) {
        return "{\"_id\":\"" + id + "\",\"currentStatus\":\"" + status + "\",\"createdTime\":\"2026-12-" + day
                + "T09:30:00.000Z\",\"username\":\"cust\",\"items\":[{\"name\":\"Item " + id
                + "\",\"quantity\":\"2\",\"place\":\"Market\"}]}";
    }

    @After
    public void stopServer() {
        support.stopServer();
    }

    /**
     * Unlike NavigationTest.openMain, this does not sign in, because each test signs in first. It
     * idles the main looper until it is empty rather than for a fixed time.
     */
    private MainActivity openMain(String launchFragment) {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("launch_fragment", launchFragment);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the syncs that the app asked for and waits until their requests are answered. */
    static void sync(int requests) {
        // The listener is added before the services run, so no finished request is missed. It
        // counts every request the queue finishes. Callers pass 2 and then check both the order
        // history and the offers list.
        AtomicInteger finished = new AtomicInteger();
        app().getRequestQueue().addRequestFinishedListener(request -> finished.incrementAndGet());
        runStartedServices();
        idleUntil(() -> finished.get() >= requests);
    }

    static MaterialDialog dialog() {
        // Idling first lets a dialog whose show was posted actually appear before the latest one
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void fill(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    static void press(MaterialDialog dialog, DialogAction action) {
        // Clicking the action button and then idling lets the dialog's callback, and whatever it
        // posts, run before the test goes on.
        dialog.getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addItem(MainActivity main, String desc, String quantity) {
        // Both fields sit in the header ViewFlipper, which create_order flips to its second child.
        fill(main.findViewById(R.id.flipper_header), R.id.order_desc, desc);
        fill(main.findViewById(R.id.flipper_header), R.id.order_quantity, quantity);
        click(main, R.id.add_item);
    }

    private void startWithAnItem(String user) throws IOException {
        // Starts the server with DATA and stores the given user as a signed-in customer with
        // password pw.
        support.startServer(DATA);
        signIn(user, "pw", "CUSTOMER");
    }

    @Test
    public void placeAnOrderGivingANewAddress() throws IOException {
        startWithAnItem("cust");
        MainActivity main = openMain(null);
        click(main, R.id.create_order);
        // create_order shows the item-entry header, which is the flipper's second child.
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.flipper_header)).getDisplayedChild());
        fill(main.findViewById(R.id.flipper_header), R.id.order_place, "Dairy");
        addItem(main, "Milk", "2 l");
        assertEquals("Item Added", snackbarText());
        assertTrue(shown(main.findViewById(R.id.check_out_button)));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        click(main, R.id.check_out_button);
        // With no saved addresses, check-out asks for a new address, with a title and a text, in a
        // dialog.
        MaterialDialog address = dialog();
        fill(address.getCustomView(), R.id.address_title, "Home");
        fill(address.getCustomView(), R.id.address_text, "1 Lake Road");
        press(address, DialogAction.POSITIVE);
        waitForSnackbar("Order placed");
        // A placed order empties the working item list. After idling, the check-out button is
        // hidden and the offer tiles grid shows again.
        assertEquals(0, app().getOrderList().size());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(main.findViewById(R.id.check_out_button)));
        assertTrue(shown(main.findViewById(R.id.tiles_grid)));

        // Syncing afterwards brings six orders: the five in DATA plus the new one at index 5,
        // whose status is still Placed.
        sync(2);
        assertEquals(6, app().getOrderHistoryList().size());
        assertEquals("Milk", app().getOrderHistoryList().get(5).getItems().get(0).getName());
        assertEquals("Placed", app().getOrderHistoryList().get(5).getCurrentStatus());
    }

    @Test
    public void placeAnOrderPickingASavedAddressAndItsErrors() throws IOException {
        startWithAnItem("cust");
        // A saved address makes check-out offer a pick list instead of the new-address form, and
        // index 0 selects that address.
        app().getAddressList().add(new info.androidhive.customlistviewvolley.app.AddressSchema("Office", "2 Hill St"));
        MainActivity main = openMain(null);
        click(main, R.id.create_order);
        // An empty description and quantity produce the "Empty order" message.
        addItem(main, "", "");
        assertEquals("Empty order", snackbarText());
        addItem(main, "Bread", "1");

        click(main, R.id.check_out_button);
        MaterialDialog pick = dialog();
        pick.setSelectedIndex(0);
        press(pick, DialogAction.POSITIVE);
        waitForSnackbar("Order placed");

        addItem(main, "Eggs", "12");
        // With the server stopped, the order fails with a No Network message. Restarted with no
        // data, the server does not know cust and answers Unknown user. After both failures, the
        // working list still holds its one item, Eggs.
        support.stopServer();
        click(main, R.id.check_out_button);
        dialog().setSelectedIndex(0);
        press(dialog(), DialogAction.POSITIVE);
        waitForSnackbar("Failed to place order No Network");

        support.startServer(null);
        click(main, R.id.check_out_button);
        dialog().setSelectedIndex(0);
        press(dialog(), DialogAction.POSITIVE);
        waitForSnackbar("Order failed Unknown user");
        assertEquals(1, app().getOrderList().size());

        // Back from the item-entry header returns the flipper to its first child.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.flipper_header)).getDisplayedChild());
    }

    @Test
    public void orderItemsAreEditedAndDeleted() throws IOException {
        startWithAnItem("cust");
        MainActivity main = openMain(null);
        click(main, R.id.create_order);
        addItem(main, "Tea", "1");
        addItem(main, "Rice", "5 kg");
        ListView list = main.findViewById(R.id.order_list);
        // populateItems creates the list rows so they can be clicked. It runs again after the edit
        // because the adapter's data changed.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        MaterialDialog edit = dialog();
        fill(edit.getCustomView(), R.id.order_desc, "Green tea");
        // The edit dialog's positive action writes the new description into the app's order list
        // item as well as the row.
        press(edit, DialogAction.POSITIVE);
        assertEquals("Item Edited", snackbarText());
        assertEquals("Green tea", app().getOrderList().get(0).getName());

        shadowOf(list).populateItems();
        // Deleting row 1, Rice, leaves one item, and row 0 still reads Green tea.
        list.getChildAt(1).findViewById(R.id.order_delete_button).performClick();
        assertEquals(1, app().getOrderList().size());
        assertEquals("Green tea", ((TextView) list.getChildAt(0).findViewById(R.id.order_desc)).getText().toString());
    }

    @Test
    public void addressesAreAddedEditedDeletedAndKept() throws IOException {
        startWithAnItem("cust");
        MainActivity main = openMain("ADDRESS_LIST");
        assertEquals("Saved Addresses", main.getSupportActionBar().getTitle());
        click(main, R.id.add_new_address);
        // Confirming the empty form gives "Empty Address". The title and text are then typed into
        // whichever dialog is latest.
        press(dialog(), DialogAction.POSITIVE);
        assertEquals("Empty Address", snackbarText());
        fill(dialog().getCustomView(), R.id.address_title, "Home");
        fill(dialog().getCustomView(), R.id.address_text, "1 Lake Road");
        press(dialog(), DialogAction.POSITIVE);
        assertEquals("Address Added", snackbarText());
        click(main, R.id.add_new_address);
        fill(dialog().getCustomView(), R.id.address_title, "Work");
        // Work is added with a title only.
        press(dialog(), DialogAction.POSITIVE);

        ListView list = main.findViewById(R.id.address_list);
        shadowOf(list).populateItems();
        // Row 0 is Home, and its text is edited. Row 1, Work, is then deleted, so one address
        // remains.
        list.performItemClick(list.getChildAt(0), 0, 0);
        fill(dialog().getCustomView(), R.id.address_text, "9 Lake Road");
        press(dialog(), DialogAction.POSITIVE);
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.address_delete_button).performClick();

        // Addresses are stored as JSON in the "addresses" preference. The test polls because the
        // write need not have happened when the click returns. It compares the exact string,
        // including field order.
        idleUntil(() -> "[{\"title\":\"Home\",\"addressText\":\"9 Lake Road\"}]".equals(app()
                .getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE).getString("addresses", null)));
        // Clearing the in-memory list and then calling loadAppData shows that the addresses come
        // back from the preference.
        app().getAddressList().clear();
        app().loadAppData();
        assertEquals(1, app().getAddressList().size());
        assertEquals("9 Lake Road", app().getAddressList().get(0).getAddressText());
    }

    @Test
    public void syncFillsTheListsAndAFailureKeepsThem() throws IOException {
        startWithAnItem("cust");
        // A good sync loads all five orders and three offers. getOffersList gets an empty callback
        // because only its returned list is checked.
        sync(2);
        assertEquals(5, app().getOrderHistoryList().size());
        assertEquals(3, app().getOffersList(() -> { }).size());

        // nobody is not in DATA, so the second sync fails, and the lists from the first sync are
        // kept rather than emptied.
        signIn("nobody", "pw", "CUSTOMER");
        sync(2);
        assertEquals(5, app().getOrderHistoryList().size());
        assertEquals(3, app().getOffersList(() -> { }).size());
    }

    @Test
    public void trackAndHistoryListTheirOrdersAndOpenThem() throws IOException {
        startWithAnItem("cust");
        sync(2);
        MainActivity track = openMain("TRACK_ORDER");
        assertEquals("Track Order", track.getSupportActionBar().getTitle());
        ListView list = track.findViewById(R.id.order_history_list);
        // Track Order lists the three open orders (Placed, Assigned, Placed), with Assigned
        // second. Order History lists the two closed ones, Delivered and Rejected, with Rejected
        // first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Assigned", ((OrderGroup) list.getAdapter().getItem(1)).getCurrentStatus());

        ListView history = openMain("ORDER_HISTORY").findViewById(R.id.order_history_list);
        assertEquals(2, history.getAdapter().getCount());
        shadowOf(history).populateItems();
        // Clicking a history row starts OrderView for that order.
        history.getChildAt(0).performClick();
        OrderView view = startNext(OrderView.class);
        assertEquals("Rejected", ((TextView) view.findViewById(R.id.order_status)).getText().toString());
        // The expected text is formatted in the default time zone, so the screen has to show the
        // order's UTC creation time in local time for the two to match.
        String utcTime = new SimpleDateFormat("dd - MMMM HH:mm").format(Date.from(Instant.parse("2026-12-03T09:30:00Z")));
        assertEquals(utcTime, ((TextView) view.findViewById(R.id.ordered_time)).getText().toString());
        assertEquals("Item o3", ((OrderItem) ((ListView) view.findViewById(R.id.order_list)).getAdapter().getItem(0)).getName());
        // Volume up leaves the view open; only the back key finishes it.
        view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(view.isFinishing());
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(view.isFinishing());
    }

    @Test
    public void offersAreListedEarliestFirstAndReachTheOpenScreens() throws IOException {
        startWithAnItem("cust");
        MainActivity offers = openMain("OFFERS");
        ListView list = offers.findViewById(R.id.offers_list);
        // Before any sync, the offers screen shows its empty view and the home grid has no tiles.
        assertTrue(shown(offers.findViewById(R.id.offers_empty_screen)));

        MainActivity main = openMain(null);
        GridView grid = main.findViewById(R.id.tiles_grid);
        assertEquals(0, grid.getAdapter().getCount());
        // One sync fills both screens: the grid gets three tiles, and after idling, the already
        // open offers screen hides its empty view.
        sync(2);
        assertEquals(3, grid.getAdapter().getCount());

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(offers.findViewById(R.id.offers_empty_screen)));
        shadowOf(list).populateItems();
        // Offers are listed earliest created first, so Half price is row 0. Free delivery, the
        // offer with an icon, is row 1, and its icon is expected as a bitmap 2 pixels wide.
        assertEquals("Half price", ((TextView) list.getChildAt(0).findViewById(R.id.offer_title)).getText().toString());
        Drawable icon = ((ImageView) list.getChildAt(1).findViewById(R.id.offer_icon)).getDrawable();
        assertEquals(2, ((BitmapDrawable) icon).getBitmap().getWidth());
        // Clicking row 0 shows its description in a dialog. Row 2, Open late, has no description.
        // Clicking it, built by getView reusing row 0's view, opens no second dialog.
        list.getChildAt(0).performClick();
        assertEquals("On the first order",
                ((TextView) dialog().getCustomView().findViewById(R.id.offer_details)).getText().toString());
        list.getAdapter().getView(2, list.getChildAt(0), list).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
