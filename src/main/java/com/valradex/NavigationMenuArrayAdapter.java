/*
 * Draws the navigation drawer rows, one per menu entry. ArrayAdapter supplies each row's text, and
 * this class adds an icon. Which menu is being drawn depends on the hosting Context: a
 * DeliveryBoyActivity gets the delivery menu, and every other context gets the customer menu. A
 * row's position is turned into a menu constant by taking that display enum's value at the same
 * ordinal and looking up the constant with the same name.
 */
package com.valradex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valradex.delivery.DeliveryBoyActivity;

public class NavigationMenuArrayAdapter extends ArrayAdapter {

    public NavigationMenuArrayAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Let ArrayAdapter inflate or reuse the row and fill its text view, so this method only
        // has to set the icon.
        View view = super.getView(position, convertView, parent);

        ImageView imageIcon = (ImageView) view.findViewById(R.id.image_icon);
        // The Context passed to the constructor decides the branch. For example, at position 2 in
        // a customer context, the third CUSTOMER_SIDE_MENU_DISPLAY value is looked up by name in
        // CUSTOMER_SIDE_MENU. The position must be below the display enum's length, and the name
        // must exist in both enums, or valueOf throws IllegalArgumentException.
        if (!(getContext() instanceof DeliveryBoyActivity)) {
            // If a customer entry has no case here, the row keeps whatever icon its recycled view
            // already had.
            switch (Constants.CUSTOMER_SIDE_MENU.valueOf(Constants.CUSTOMER_SIDE_MENU_DISPLAY.values()[position].toString())) {
                case PLACE_ORDER:
                    imageIcon.setImageResource(R.drawable.add_order);
                    break;
                case ADDRESS_LIST:
                    imageIcon.setImageResource(R.drawable.location);
                    break;
                case TRACK_ORDER:
                    imageIcon.setImageResource(R.drawable.track_order);
                    break;
                case ORDER_HISTORY:
                    imageIcon.setImageResource(R.drawable.history);
                    break;
                case OFFERS:
                    imageIcon.setImageResource(R.drawable.offers);
                    break;
                case USER_PROFILE:
                    imageIcon.setImageResource(R.drawable.profile);
                    break;
                case CONTACT_US:
                    imageIcon.setImageResource(R.drawable.contact);
                    break;
                case RATE_US:
                    imageIcon.setImageResource(R.drawable.rate);
                    break;
                case FAQ:
                    imageIcon.setImageResource(R.drawable.faq);
                    break;
                case PRICING:
                    imageIcon.setImageResource(R.drawable.price_mid);
                    break;
            }
        } else {
            // Delivery rows use the same ordinal-to-name lookup, but through the
            // DELIVERY_BOY_SIDE_MENU_DISPLAY and DELIVERY_BOY_SIDE_MENU enums.
            switch (Constants.DELIVERY_BOY_SIDE_MENU.valueOf(Constants.DELIVERY_BOY_SIDE_MENU_DISPLAY.values()[position].toString())) {
                case CURRENT_ORDER:
                    imageIcon.setImageResource(R.drawable.track_order);
                    break;
                case LIVE_ORDERS:
                    imageIcon.setImageResource(R.drawable.add_order);
                    break;
                case ORDER_HISTORY:
                    imageIcon.setImageResource(R.drawable.history);
                    break;
                case PROFILE:
                    imageIcon.setImageResource(R.drawable.profile);
                    break;
            }
        }
        return view;
    }
}
