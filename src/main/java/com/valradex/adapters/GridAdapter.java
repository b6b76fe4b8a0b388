/*
 * Fills a grid with one cell per offer in the list it was given, showing the offer's title and its
 * icon bitmap. When there is no bitmap, or setting it throws, the cell shows a numbered character
 * drawable instead. getCount, getItem and getView all read that one list by position, so any
 * change to it has to be followed by a refresh before the grid asks for cells again.
 */
package com.valradex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valradex.R;
import com.valradex.pojos.Offer;
import com.valradex.ui.CharacterDrawable;
import com.valradex.views.GridImageView;

import java.util.ArrayList;

public class GridAdapter  extends BaseAdapter {
    private Context mContext;
    private ArrayList<Offer> gridItems;

    public GridAdapter(Context c, ArrayList<Offer> gridItems) {
        this.mContext = c;
        // Keeps the caller's list, so offers that a sync puts in it reach the grid.
        this.gridItems = gridItems;
    }

    public int getCount() {
        return gridItems.size();
    }

    public Offer getItem(int position) {
        return gridItems.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id stays with a slot, not with an offer, when the
        // list changes.
        return position;
    }

    // inflate or reuse a grid cell and fill it with the offer's title and icon
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // check if the view already exists
        if (convertView == null) {

            // Inflated with no parent, so layout parameters declared on the cell's root view are
            // not applied.
            grid = inflater.inflate(R.layout.grid_item, null);

        } else {
            grid = convertView;

        }

        TextView textView = (TextView) grid.findViewById(R.id.grid_item_title);
        GridImageView imageView = (GridImageView)grid.findViewById(R.id.grid_item_image);
        textView.setText(gridItems.get(position).title);
        // The getter is called up to three times per bind, and each call must give the same bitmap
        // for the check to hold.
        if(gridItems.get(position).getIconBitmap() != null) {
            try {
                 imageView.setImageBitmap(gridItems.get(position).getIconBitmap());
            }catch (Exception e){
                // The fallback label is one-based: the cell at position 0 shows "1", in a fixed
                // colour.
                imageView.setImageDrawable(new CharacterDrawable("" + (position + 1), 0xFF805781));
            }
        } else {


            imageView.setImageDrawable(new CharacterDrawable("" + (position + 1), 0xFF805781));
        }




        return grid;
    }


}
