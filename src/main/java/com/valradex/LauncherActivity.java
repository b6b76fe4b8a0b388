/*
 * Runs the splash screen, counts app launches, then routes to the screen for the stored user.
 * onCreate bumps the launch count and starts a countdown whose ticks drain a progress wheel and
 * swap help images. When it finishes, it reads the saved user JSON to pick the SMS, customer or
 * delivery screen. After more than five launches the countdown shrinks to two seconds and the
 * wheel is hidden.
 */
package com.valradex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.valradex.delivery.DeliveryBoyActivity;
import com.todddavies.components.progressbar.ProgressWheel;

public class LauncherActivity extends AppCompatActivity {
    private LinearLayout backgroundImageContainer;
    private ProgressWheel  mSecondsWheel;
    private CountDownTimer launchTimer;
    /**
     * Tick interval in milliseconds.
     */
    private static final int TICK_INTERVAL = 32;
    /**
     * Static and not final, so once shortened to 2 it stays 2 for later splash instances in the
     * same process.
     */
    private static int SPLASH_TIMEOUT = 16;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_launcher);

        int launchCount = updateLaunchCount();
        mSecondsWheel = (ProgressWheel)  findViewById(R.id.countdown_timer_seconds);
        backgroundImageContainer = (LinearLayout)  findViewById(R.id.welcome_image_container);
        Log.d("launch_count", "launchCount " + launchCount);
        if (launchCount>5) {
            mSecondsWheel.setVisibility(View.INVISIBLE);
            // The help slides only begin after 2000 ms of counted ticks, which a 2-second run does
            // not reach, so frequent users skip them.
            SPLASH_TIMEOUT = 2;
        }

        launchTimer = new CountDownTimer(SPLASH_TIMEOUT * 1000, TICK_INTERVAL) {
            int ticker = 0;
            int FLAG = 0;
            int INV_FLAG = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                ticker++;
                // The wheel runs from 360 down to 0 over the timeout; with 16 s and 32 ms ticks,
                // tick 250 gives 360 - 250*360*32/16000 = 180.
                mSecondsWheel.setProgress(360 - ticker * 360 * TICK_INTERVAL / (SPLASH_TIMEOUT * 1000));
                // Elapsed time is counted from ticks delivered rather than from
                // millisUntilFinished.
                int elapsedMillis = ticker * TICK_INTERVAL;

                // INV_FLAG makes the header views hide once, on the first tick past 2 seconds.
                if (elapsedMillis > 2000 && INV_FLAG == 0) {
                    findViewById(R.id.tag_line).setVisibility(View.INVISIBLE);
                    findViewById(R.id.logo_container).setVisibility(View.INVISIBLE);
                    findViewById(R.id.header_text).setVisibility(View.INVISIBLE);
                    INV_FLAG = 1;
                }

                // FLAG remembers the slide shown, so each background is set once per window
                // instead of on every tick: help_2 from 2 s, help_3 from 6 s, help_4 from 10 s to
                // 14 s.
                if (elapsedMillis > 2000 && elapsedMillis < 6000 && FLAG!=2) {
                    FLAG = 2;
                    backgroundImageContainer.setBackgroundResource(R.drawable.help_2);
                }
                else if (elapsedMillis > 6000 && elapsedMillis < 10000 && FLAG!=3) {
                    FLAG = 3;
                    backgroundImageContainer.setBackgroundResource(R.drawable.help_3);
                }
                else if (elapsedMillis > 10000 && elapsedMillis < 14000 && FLAG!=4) {
                    FLAG = 4;
                    backgroundImageContainer.setBackgroundResource(R.drawable.help_4);
                }
            }

            @Override
            public void onFinish() {
                startMainActivity();
            }
        };

        launchTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Once the splash is left, its timer neither runs on nor starts the next screen.
        launchTimer.cancel();
        super.onDestroy();
    }

    private int updateLaunchCount() {
        SharedPreferences sp = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
        // -1 marks no stored count, so the first launch counts as 1 and the sixth, at 6, is the
        // first above the threshold of 5.
        int launchCount = sp.getInt("launch_count", -1);
        if (launchCount == -1)
            launchCount = 1;
        else
            launchCount++;
        final int count = launchCount;
        // The new count is written on a separate thread with a blocking commit while the
        // incremented value is returned at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor ed;
                ed = getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE).edit();
                ed.remove("launch_count");
                ed.putInt("launch_count", count);
                ed.commit();
            }
        }).start();

        return launchCount;
    }

    private void startMainActivity() {

        SharedPreferences sP = getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);
        sP.getString("cookie", null);
        String userString = sP.getString("user", null);
        Gson gson = new Gson();
        // No stored user string gives null here, which sends the user to the SMS screen.
        UserAccount user = gson.fromJson(userString, UserAccount.class);

        if (user == null) {
            startActivity(new Intent(this, SmsActivity.class));
            finish();
            return;
        } else if (user.getUsername() == null || user.getPassword() == null) {
            SharedPreferences.Editor ed;
            ed = getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE).edit();
            ed.remove("cookie");
            ed.remove("user");
            ed.commit();
            startActivity(new Intent(this, SmsActivity.class));
            finish();
            return;
        } else {
            // A user type other than these two starts nothing, and the splash still finishes.
            if (user.getUserType() == UserAccount.USER_TYPE.CUSTOMER) {
                startActivity(new Intent(this, MainActivity.class));
            } else if (user.getUserType() == UserAccount.USER_TYPE.DELIVERY_BOY) {
                startActivity(new Intent(this, DeliveryBoyActivity.class));
            }
            finish();
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
