/*
 * Shows offers as rows with an icon, a title and an expiry time that is filled in but hidden. The
 * rows are kept in ascending order of getCreatedDate. Tapping a row whose offer has a description
 * opens a dialog with that description, and with the icon as a banner when one exists. The
 * constructor sorts the caller's own list in place, and notifyDataSetChanged sorts it again. Code
 * that adds offers to that list must therefore call notifyDataSetChanged before the list reads
 * positions.
 */
package com.valradex.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valradex.R;
import com.valradex.pojos.Offer;
import com.valradex.ui.CharacterDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class OffersListAdapter extends BaseAdapter{

    /**
     * Fetched on the first getView and reused for every later row.
     */
    private LayoutInflater inflater;
    private final ArrayList<Offer> mOffersList;
    private final Context context;


    public OffersListAdapter(Activity pActivity, ArrayList<Offer> offersList){
        mOffersList = offersList;
        // Sorting in place also reorders the list the caller still holds.
        Collections.sort(mOffersList, new CustomOffersComparator());
        context = pActivity;
    }

    // Offers that arrive later are put in the same order before the rows are redrawn.
    @Override
    public void notifyDataSetChanged() {
        Collections.sort(mOffersList, new CustomOffersComparator());
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOffersList.size();
    }

    @Override
    public Offer getItem(int position) {
        return mOffersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated against the parent for its layout parameters but not attached; a
        // recycled row keeps its views and has every field overwritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.each_offer_list_row, parent, false);

        ImageView offerIcon = (ImageView) convertView.findViewById(R.id.offer_icon);
        TextView offerTitle = (TextView) convertView.findViewById(R.id.offer_title);
        TextView offerExpiry = (TextView) convertView.findViewById(R.id.offer_expiry);

        final Offer  offer = mOffersList.get(position);
        // A formatter is built for each row, in the device's default time zone; the pattern gives
        // text such as "05 - March 14:30".
        SimpleDateFormat outFormat = new SimpleDateFormat("dd - MMMM HH:mm");
        outFormat.setTimeZone(TimeZone.getDefault());
       String formatted = outFormat.format(offer.getExpiryDate());
        offerTitle.setText(offer.title);
        offerExpiry.setText(formatted);
        // INVISIBLE keeps the expiry's space in the row layout even though the text is not shown.
        offerExpiry.setVisibility(View.INVISIBLE);
        // One-based label for the fallback icon, taken from the sorted position, so position 0
        // shows "1".
        int letter = position+1;

        if(offer.getIconBitmap() != null) {
            try {
                // Scale settings are set only on the bitmap path, so a recycled row can carry them
                // into the fallback drawable.
                offerIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                offerIcon.setAdjustViewBounds(true);
                offerIcon.setImageBitmap(offer.getIconBitmap());
            } catch (Exception e) {
                offerIcon.setImageDrawable(new CharacterDrawable("" + letter, 0xFF805781));
            }

        } else {
            offerIcon.setImageDrawable(new CharacterDrawable("" + letter, 0xFF805781));

        }
        // Only offers with a description get a click listener.
        if(offer.description != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MaterialDialog.Builder mDialog = new MaterialDialog.Builder(context);
                    View customView = LayoutInflater.from(context).inflate(R.layout.offer_dialog, null);
                    ((TextView) customView.findViewById(R.id.offer_details)).setText(offer.description);
                    if(offer.getIconBitmap() != null){
                        ((ImageView) customView.findViewById(R.id.offer_banner)).setImageBitmap(offer.getIconBitmap());
                    } else {
                        ((ImageView) customView.findViewById(R.id.offer_banner)).setVisibility(View.GONE);
                    }
                    // The dialog closes itself on its buttons; the negative callback also calls
                    // dismiss directly.
                    mDialog.title(offer.title).customView(customView, true).autoDismiss(true).callback(new MaterialDialog.ButtonCallback() {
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
        } else {
            // A recycled row drops the listener of the offer it showed before.
            convertView.setOnClickListener(null);
        }


        return convertView;
    }

    private class CustomOffersComparator implements Comparator<Offer> {

        @Override
        public int compare(Offer o1, Offer o2) {
            // Uses the natural order of the created dates; Collections.sort is stable, so offers
            // with equal dates keep their previous relative order.
            return o1.getCreatedDate().compareTo(o2.getCreatedDate());
        }
    }
}
