/*
 * Drives sign-up on SmsActivity, which is reached through LaunchTest.launch with no stored user. A
 * phone number and an email are checked, a local server sends an OTP whose text AppTestSupport
 * records in support.sms, and entering that OTP signs the user in. Tests cover a customer reaching
 * MainActivity, a delivery user reaching DeliveryBoyActivity, each input and server error message,
 * and a refusal from a hand-built server bound to the port of the app's hostname.
 */
package com.valradex;

import static com.valradex.AppTestSupport.app;
import static com.valradex.AppTestSupport.click;
import static com.valradex.AppTestSupport.idleFor;
import static com.valradex.AppTestSupport.idleUntil;
import static com.valradex.AppTestSupport.shown;
import static com.valradex.AppTestSupport.snackbarText;
import static com.valradex.AppTestSupport.startNext;
import static com.valradex.AppTestSupport.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.todddavies.components.progressbar.ProgressWheel;
import com.valradex.delivery.DeliveryBoyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private final AppTestSupport support = new AppTestSupport();

    @After
    public void stopServer() {
        support.stopServer();
    }

    private static SmsActivity openSignUp() {
        LaunchTest.launch();
        return startNext(SmsActivity.class);
    }

    private static void verify(Activity sms, String phone, String email) {
        ((EditText) sms.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) sms.findViewById(R.id.email_id)).setText(email);
        click(sms, R.id.verify_phone_number);
    }

    private static void enterOtp(Activity sms, String otp) {
        ((EditText) sms.findViewById(R.id.otp_textbox)).setText(otp);
        click(sms, R.id.verify_otp);
    }

    /** The seconds that the countdown wheel shows. */
    private static String wheelText(SmsActivity sms) throws ReflectiveOperationException {
        // The wheel's shown text is read from its private text field by reflection.
        Field text = ProgressWheel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(sms.findViewById(R.id.countdown_timer_seconds));
    }

    private String otpFromSms() {
        // The OTP is the five digits after "your OTP is" in the recorded SMS text. The assertion
        // fails the test if no SMS carried one.
        Matcher otp = Pattern.compile("your OTP is (\\d{5})").matcher(support.sms.toString());
        assertTrue(otp.find());
        return otp.group(1);
    }

    @Test
    public void signUpWithTheOtpFromTheSms() throws IOException, ReflectiveOperationException {
        support.startServer(null);
        SmsActivity sms = openSignUp();
        verify(sms, "9876543210", "me@example.com");
        // Once the server accepts the number, the OTP box, its button and the countdown wheel
        // appear.
        idleUntil(() -> shown(sms.findViewById(R.id.otp_textbox)));
        assertTrue(shown(sms.findViewById(R.id.verify_otp)) && shown(sms.findViewById(R.id.countdown_timer_seconds)));
        idleFor(3);
        // Reading the wheel after idleFor(3) shows the countdown advancing while the user waits
        // for the SMS.
        assertEquals("87", wheelText(sms));

        enterOtp(sms, otpFromSms());
        startNext(MainActivity.class);
        assertEquals("me@example.com", app().getCurrentUser().getEmailAddress());
        // Signing in also requests a data sync, which is the next started service.
        assertEquals(Constants.ACTION_SYNC_DATA, shadowOf(app()).getNextStartedService().getAction());

        // A second launch skips sign-up because the user is now stored.
        LaunchTest.launch();
        startNext(MainActivity.class);
    }

    @Test
    public void aDeliveryBoySignsInToTheDeliveryScreens() throws IOException {
        support.startServer(OrderingTest.DATA);
        SmsActivity sms = openSignUp();
        // The phone and email match the DELIVERY_BOY user in OrderingTest.DATA, so the OTP leads
        // to the delivery screens.
        verify(sms, "9000000001", "boy@b.in");
        idleUntil(() -> shown(sms.findViewById(R.id.otp_textbox)));
        enterOtp(sms, otpFromSms());
        startNext(DeliveryBoyActivity.class);
    }

    @Test
    public void eachMistakeGivesItsOwnMessage() throws IOException {
        SmsActivity sms = openSignUp();
        // The checks run in order: a number that is not 10 digits, an empty email, a malformed
        // email, and a valid pair while no server is running yet, which fails with a VE: prefix.
        verify(sms, "98765", "me@example.com");
        assertEquals("Phone Number should be 10 digit", snackbarText());
        verify(sms, "9876543210", "");
        assertEquals("Email Address Empty", snackbarText());
        verify(sms, "9876543210", "me.example.com");
        assertEquals("Email Address Invalid ", snackbarText());
        verify(sms, "9876543210", "me@example.com");
        waitForSnackbar("VE: Unable to contact server");

        support.startServer(null);
        verify(sms, "9876543210", "me@example.com");
        idleUntil(() -> shown(sms.findViewById(R.id.otp_textbox)));
        enterOtp(sms, "123");
        assertEquals("OTP should be 5 digit", snackbarText());
        // The OTP entered is five digits chosen to differ from the real one, so it can never
        // match.
        enterOtp(sms, otpFromSms().equals("11111") ? "22222" : "11111");
        assertEquals("Invalid OTP", snackbarText());
        assertEquals(null, app().getCurrentUser());
    }

    @Test
    public void aRefusalFromTheServerIsShown() throws IOException {
        // The refusing server listens on loopback at the port of the app's hostname string and
        // answers /signup with isSuccess false.
        int port = URI.create(app().getString(R.string.hostname)).getPort();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        refusing.createContext("/signup", exchange -> {
            byte[] reply = "{\"isSuccess\":false,\"errorMessage\":\"Number barred\",\"user\":{}}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        refusing.start();
        try {
            SmsActivity sms = openSignUp();
            verify(sms, "9876543210", "me@example.com");
            // The server's errorMessage is shown after an RE: prefix, and the verify button stays
            // visible so the user can try again.
            waitForSnackbar("RE: Number barred");
            assertTrue(shown(sms.findViewById(R.id.verify_phone_number)));
        } finally {
            // The server is stopped in finally, so the port is freed even when an assertion fails.
            refusing.stop(0);
        }
    }
}
