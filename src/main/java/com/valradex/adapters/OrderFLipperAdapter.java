/*
 * Puts a banner row in front of the rows of a wrapped order list adapter, which still holds all
 * the data. Position 0 is the banner, and position n maps to row n-1 of the wrapped adapter. The
 * count, getItem and getView all apply this shift of one.
 */
package com.valradex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valradex.R;

import info.androidhive.customlistviewvolley.adater.OrderListAdapter;

public class OrderFLipperAdapter extends BaseAdapter {
    private final OrderListAdapter orderListAdapter;
    private final Context context;
    private LayoutInflater inflater;

    public OrderFLipperAdapter(OrderListAdapter orderListAdapter, Context context)
    {
        this.orderListAdapter = orderListAdapter;
        this.context = context;
    }

    public int getCount() {
       // One extra slot for the banner, so three orders give four rows.
       return orderListAdapter.getCount()+1;
    }

    public Object getItem(int position) {
      // The banner has no data item, so getItem(0) returns null.
      return position == 0 ? null : orderListAdapter.getItem(position -1);
    }

    public long getItemId(int position) {
        return position;
    }

    // The banner and the order rows are told apart, so a recycled banner is never handed to the
    // order adapter as convertView.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if(position == 0){

            if (inflater == null)
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new banner is inflated each time; convertView is not reused at position 0.
            return inflater.inflate(R.layout.banner, parent, false);
        }else {
            return orderListAdapter.getView(position-1, convertView, parent);
        }
    }
}
