/*
 * Shows one order that arrives as JSON in the "item" extra. The JSON is parsed into an OrderGroup,
 * whose creation time and current status fill two text views and whose items are listed through an
 * OrderListAdapter. Without the extra the activity closes at once. It also closes on pause or on
 * back, so it never stays in the back stack.
 */
package com.valradex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import info.androidhive.customlistviewvolley.adater.OrderListAdapter;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class OrderView extends AppCompatActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        Log.e("aaaa", "getIntent().getStringExtra(\"item\")" + getIntent().getStringExtra("item") );
        if (intent.hasExtra("item")) {
            Log.e("aaaa", "getIntent().getStringExtra(\"item\")" + getIntent().getStringExtra("item") );
            // Gson maps the extra onto an OrderGroup, and every field read below comes from that
            // JSON.
            OrderGroup order = new Gson().fromJson(getIntent().getStringExtra("item"), OrderGroup.class);
            order.getCurrentStatus();
            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // The view is inflated with no parent and handed to setContentView only after all its
            // children are filled.
            View view = inflater.inflate( R.layout.order_group_view, null );
            TextView orderedTime = (TextView)view.findViewById(R.id.ordered_time);
            // Formats in the device's default time zone and locale, so a creation time gives text
            // like "05 - March 14:30".
            SimpleDateFormat f = new SimpleDateFormat("dd - MMMM HH:mm");
            f.setTimeZone(TimeZone.getDefault());
            String str = f.format(order.getCreatedDate());
            orderedTime.setText(str);
            TextView orderStatus = (TextView)view.findViewById(R.id.order_status);
            orderStatus.setText(String.valueOf(order.getCurrentStatus()) );
            ListView orderList = (ListView)view.findViewById(R.id.order_list);
            OrderListAdapter orderListAdapter = new OrderListAdapter(getApplicationContext(),order.getItems(),false,null);
            orderList.setAdapter(orderListAdapter);
            setContentView(view);
        } else {
            Log.d("TAG", "No item found");
            // With no extra there is nothing to show, so the activity finishes without ever
            // setting a layout.
            finish();
        }

    }

    /**
     * Only styles the action bar: a black background and the title " OrderIn" with its leading
     * space. No menu items are inflated, but returning true still lets the menu be displayed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create custom title
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(" OrderIn" );
        actionBar.setDisplayShowHomeEnabled(true);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Finishes on back and still passes the key on, so the default back handling runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Finishing on pause means that leaving the screen, even briefly, closes it, and showing
        // the order again needs a new intent.
        finish();
        super.onPause();
    }


}
