/*
 * Feeds an order-history list view from a list of OrderGroup. Status filters are applied once, in
 * the constructor. Each row shows the order's local creation time and status, with a thumbnail
 * holding its 1-based row number. Tapping a row starts OrderView with that order passed as JSON.
 */
package com.valradex;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valradex.ui.CharacterDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class OrderHistoryListAdapter extends BaseAdapter {
    private Context context;
    private List<OrderGroup> orderItems;
    private LayoutInflater inflater;

    public OrderHistoryListAdapter(Context applicationContext, List<OrderGroup> orderItems, String[] filters) {
        context = applicationContext;

        // With no filters, the caller's list is kept as given and in its own order. With filters,
        // orderItems must be non-null, and every order's status must be non-null.
        if (filters == null) {
            this.orderItems = orderItems;
        } else {
            this.orderItems = new ArrayList<OrderGroup>();
            // Status matching ignores case. An order is added once for each filter it matches, so
            // repeated filters produce duplicate rows.
            for (OrderGroup each : orderItems) {
                for (String eachFilter : filters) {
                    if (each.getCurrentStatus().equalsIgnoreCase(eachFilter)) {
                        this.orderItems.add(each);
                    }
                }
            }
            // Only the filtered list is reversed. For example, orders A, B, C that all match
            // become C, B, A.
            Collections.reverse(this.orderItems);
        }
    }

    @Override
    public int getCount() {
        return orderItems == null ? 0 : orderItems.size();
    }

    @Override
    public OrderGroup getItem(int location) {
        return orderItems.get(location);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = inflater.inflate(R.layout.each_order_list_row, viewGroup, false);

        ImageView thumbNail = (ImageView) view.findViewById(R.id.thumbnail);
        TextView orderDescription = (TextView) view.findViewById(R.id.order_desc);
        TextView orderQuantity = (TextView) view.findViewById(R.id.order_quantity);
        TextView pickUpPlace = (TextView) view.findViewById(R.id.order_place);
        TextView orderId = (TextView) view.findViewById(R.id.order_id);
        // The shared row layout also serves other lists, so the fields and delete button that
        // history rows don't use are hidden each time a row is bound.
        pickUpPlace.setVisibility(View.GONE);
        orderId.setVisibility(View.GONE);
        view.findViewById(R.id.order_delete_button).setVisibility(View.GONE);

        thumbNail.setVisibility(View.VISIBLE);

        OrderGroup order = orderItems.get(position);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        final float scale = context.getResources().getDisplayMetrics().density;
        // Fixes the row at 72dp in pixels, rounded. At density 2.0, 72*2+0.5 = 144.5, which
        // becomes 144 px.
        params.height = (int) (72 * scale + 0.5f);
        view.setLayoutParams(params);

        // format date here
        Date d = order.getCreatedDate();
        // Shows the UTC creation time in the device's time zone. An unparseable timestamp shows as
        // the epoch in local time.
        SimpleDateFormat outFormat = new SimpleDateFormat("dd - MMMM HH:mm");
        outFormat.setTimeZone(TimeZone.getDefault());
        String formatteddate = outFormat.format(d);

        orderDescription.setText(formatteddate);
        orderQuantity.setText(String.valueOf(order.getCurrentStatus()));

        // Row numbers start at 1 and follow the list's current order, not any order id.
        String number = position + 1 + "";
        thumbNail.setImageDrawable(new CharacterDrawable(number, 0xFF805781));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(context, OrderView.class);
                // The constructor is given an application context, and Android needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra("item", new Gson().toJson(getItem(position)));
                context.startActivity(myIntent);
            }
        });

        return view;
    }

    String getDayOfMonthSuffix(int n) {
        if (n >= 1 && n <= 31) {
            return " ";
        }
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

}
