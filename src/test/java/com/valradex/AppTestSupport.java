package com.valradex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import info.androidhive.customlistviewvolley.app.AppController;

/**
 * What the tests share: the back-end stand-in on hostname's port, the main looper run until a
 * condition holds, and the host's part in starting activities and services.
 */
public class AppTestSupport {
    public final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    private BackendServer server;

    public static AppController app() {
        return (AppController) RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in on hostname's port with the given data file contents (or none). */
    public void startServer(String dataJson) throws IOException {
        File data = null;
        if (dataJson != null) {
            data = File.createTempFile("backend", ".json");
            Files.write(data.toPath(), dataJson.getBytes(StandardCharsets.UTF_8));
        }
        int port = URI.create(app().getString(R.string.hostname)).getPort();
        server = new BackendServer(port, data, new PrintStream(sms, true));
    }

    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Stores a signed-in user as SmsActivity does, and loads it as the app does. */
    public static void signIn(String username, String password, String type) {
        app().getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE).edit()
                .putString("user", "{\"username\":\"" + username + "\",\"password\":\"" + password
                        + "\",\"userType\":\"" + type + "\",\"emailAddress\":\"a@b.in\",\"phoneNumber\":\"9876543210\"}")
                .commit();
        app().loadAppData();
    }

    /** The activity that the app asked the host to start next, started by the host. */
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf((Application) app()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("next activity: " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs each NetworkService start that the app asked for, as the host would. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf((Application) app()).getNextStartedService()) != null) {
            Robolectric.buildService(NetworkService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    public static String snackbarText() {
        Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
        return snackbar == null ? null : snackbar.getText().toString();
    }

    public static void waitForSnackbar(String text) {
        idleUntil(() -> text.equals(snackbarText()));
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
