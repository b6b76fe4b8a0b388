package com.valradex.fragments;

import com.valradex.Constants;

/**
 * Lists the user's orders still under way: placed or assigned to a delivery boy.
 */
public class OrderStatusFragment extends OrderHistoryFragment {

    @Override
    protected String[] getFilters() {
        return new String[]{"Placed", "Assigned"};
    }

    @Override
    protected Constants.CUSTOMER_SIDE_MENU getSection() {
        return Constants.CUSTOMER_SIDE_MENU.TRACK_ORDER;
    }
}
