/*
 * Drives the delivery side end to end under Robolectric against a local back-end server started
 * from OrderingTest.DATA. openAs signs in as a delivery boy, fetches unassigned orders and history
 * from the server straight into AppController, launches the app and picks a drawer entry, so each
 * test starts on a chosen delivery screen. The tests check drawer icons, titles and profile
 * fields, then accepting live orders: success, an order already taken, no network, and an activity
 * recreated while the request is under way. The server is stopped after each test.
 */
package com.valradex;

import static com.valradex.AppTestSupport.app;
import static com.valradex.AppTestSupport.signIn;
import static com.valradex.AppTestSupport.startNext;
import static com.valradex.AppTestSupport.waitForSnackbar;
import static com.valradex.NavigationTest.pickFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valradex.delivery.DeliveryBoyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
    private final AppTestSupport support = new AppTestSupport();

    @After
    public void stopServer() {
        // Stops the server even when a test fails, so the next test can start one on the same
        // port.
        support.stopServer();
    }

    /** Asks the stand-in as the delivery build's sync does, as the delivery boy. */
    private static <T> T fetch(String path, Class<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(app().getString(R.string.hostname) + path).openConnection();
        // Enabling output turns the request into a POST whose body carries the delivery boy's
        // credentials, matching the user that openAs signs in.
        connection.setDoOutput(true);
        connection.getOutputStream().write("{\"username\":\"boy\",\"password\":\"pw\"}".getBytes());
        try (Reader reply = new InputStreamReader(connection.getInputStream())) {
            // Gson maps the reply onto the given response type.
            return new Gson().fromJson(reply, type);
        }
    }

    private DeliveryBoyActivity openAs(String section) throws IOException {
        support.startServer(OrderingTest.DATA);
        signIn("boy", "pw", "DELIVERY_BOY");
        // Filled straight from the server so the live-order and history screens have data without
        // running the sync service.
        app().setLiveOrderList(fetch("/unassignedOrders", LiveOrderListResponse.class).order_list);
        app().setOrderHistory(fetch("/delivery_boy_history", OrderHistoryResponse.class).orderGroup);
        // Launching with a stored DELIVERY_BOY user should lead to DeliveryBoyActivity, which
        // startNext checks and starts.
        LaunchTest.launch();
        DeliveryBoyActivity delivery = startNext(DeliveryBoyActivity.class);
        // The drawer position is the ordinal of the named display entry, the same index
        // DeliveryBoyActivity maps back to a menu option.
        pickFromDrawer(delivery, Constants.DELIVERY_BOY_SIDE_MENU_DISPLAY.valueOf(section).ordinal());
        return delivery;
    }

    private static ListView list(DeliveryBoyActivity delivery, int id) {
        ListView list = delivery.findViewById(id);
        // Lays out the list's rows so getChildAt returns them.
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerEntriesOpenTheirScreensWithTheirTitles() throws IOException {
        DeliveryBoyActivity delivery = openAs("PROFILE");
        ListView menu = (ListView) delivery.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Builds row 1 of the drawer directly to read its icon.
        ImageView icon = menu.getAdapter().getView(1, null, menu).findViewById(R.id.image_icon);
        assertEquals(R.drawable.add_order, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Profile", delivery.getSupportActionBar().getTitle());
        // The email and phone come from the user JSON that signIn stored.
        assertEquals("a@b.in", text(delivery.getWindow().getDecorView(), R.id.email_id));
        assertEquals("9876543210", text(delivery.getWindow().getDecorView(), R.id.phone_number));

        pickFromDrawer(delivery, 0);
        assertEquals("Current Order", delivery.getSupportActionBar().getTitle());
        // This section's screen is a bare TextView holding the placeholder text.
        assertEquals("Nothing here yet.", ((TextView) delivery.getSupportFragmentManager()
                .findFragmentById(R.id.container).getView()).getText().toString());

        pickFromDrawer(delivery, 2);
        assertEquals("Order History", delivery.getSupportActionBar().getTitle());
        ListView history = list(delivery, R.id.order_history_list);
        // Expects the fetched history as two rows, the first showing Rejected in its quantity
        // field.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("Rejected", text(history.getChildAt(0), R.id.order_quantity));
    }

    @Test
    public void liveOrdersShowNewestFirstEachTimeAndAreAccepted() throws IOException {
        DeliveryBoyActivity delivery = openAs("LIVE_ORDERS");
        assertEquals("Live Orders", delivery.getSupportActionBar().getTitle());
        // Picking the entry again replaces the fragment, so the list is rebuilt from
        // AppController.
        pickFromDrawer(delivery, 1);
        ListView live = list(delivery, R.id.live_order_list);
        assertEquals(2, live.getAdapter().getCount());
        // The newest order, o5, comes first.
        assertEquals("o5", ((OrderGroup) live.getAdapter().getItem(0)).getId());

        live.getChildAt(0).findViewById(R.id.accept_order_delivery).performClick();
        // A dialog shows while the accept request is under way and is gone once the reply arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForSnackbar("Order assigned");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A successful accept asks for a data sync, and the server now has one unassigned order
        // left.
        assertEquals(Constants.ACTION_SYNC_DATA, shadowOf(app()).getNextStartedService().getAction());
        assertEquals(1, fetch("/unassignedOrders", LiveOrderListResponse.class).order_list.size());

        // The row still shows the order just taken, so the server refuses it; the expected text
        // begins with a space.
        live.getChildAt(0).findViewById(R.id.accept_order_delivery).performClick();
        waitForSnackbar(" Order already Assigned");

        // With the server down, the request fails and the network error text is shown.
        support.stopServer();
        live.getChildAt(0).findViewById(R.id.accept_order_delivery).performClick();
        waitForSnackbar("Failed to place order No Network");

        support.startServer(OrderingTest.DATA);
        // Clears earlier service starts so the check below sees only the one from this accept.
        shadowOf(app()).clearStartedServices();
        live.getChildAt(1).findViewById(R.id.accept_order_delivery).performClick();
        // Recreating the activity while the request is in flight must not lose the reply: the
        // snackbar and the sync still follow.
        delivery.recreate();
        waitForSnackbar("Order assigned");
        assertEquals(Constants.ACTION_SYNC_DATA, shadowOf(app()).getNextStartedService().getAction());
    }
}
