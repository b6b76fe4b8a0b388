/*
 * Shows prices as grid cells with a title and an image resource. Tapping a cell opens a dialog
 * with that price's title, description and image. The constructor copies the given prices into a
 * list of its own, so later changes to the caller's list do not reach this adapter.
 */
package com.valradex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valradex.R;
import com.valradex.pojos.Price;
import com.valradex.views.GridImageView;

import java.util.ArrayList;

public class PriceListAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<Price> gridItems;

    public PriceListAdapter(Context c, ArrayList<Price> gridItems) {
        this.mContext = c;
        this.gridItems = new ArrayList<Price>();


        // Copying by iteration throws NullPointerException if the given list is null.
        for(Price each: gridItems) {
            this.gridItems.add(each);
        }
    }

    public int getCount() {
        return gridItems.size();
    }

    public Price getItem(int position) {
        return gridItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // inflate or reuse a grid cell; clicking it shows the price details in a dialog
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // check if the view already exists
        if (convertView == null) {

            // Inflated with no parent, so layout parameters on the cell's root view are not
            // applied.
            grid = inflater.inflate(R.layout.grid_item, null);

        } else {
            grid = convertView;

        }

        TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
        GridImageView imageView = (GridImageView)grid.findViewById(R.id.grid_item_image);
        textView.setText(gridItems.get(position).title);
        // Each price's resource id supplies both the cell image and the dialog banner.
        imageView.setImageResource(gridItems.get(position).resourceId);


        // Each bind sets a new listener, which replaces the one a recycled cell had and captures
        // this call's position.
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder mDialog = new MaterialDialog.Builder(mContext);
                View customView = LayoutInflater.from(mContext).inflate(R.layout.offer_dialog, null);
                ((TextView)customView.findViewById(R.id.offer_details)).setText(gridItems.get(position).description);
                ((ImageView)customView.findViewById(R.id.offer_banner)).setImageResource(gridItems.get(position).resourceId);
                mDialog.title(gridItems.get(position).title).customView(customView, true).autoDismiss(true).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                });

                mDialog.show();
            }
        });

        return grid;
    }
}
