/*
 * Lists order groups from AppController's order history through OrderHistoryListAdapter, keeping
 * only the states that getFilters names, and reports getSection to MainActivity on attach.
 * OrderStatusFragment reuses all of this with other filters and another section.
 */
package com.valradex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valradex.Constants;
import com.valradex.MainActivity;
import com.valradex.OrderHistoryListAdapter;
import com.valradex.R;

import info.androidhive.customlistviewvolley.app.AppController;

/**
 * Lists the user's orders that are done with: delivered or rejected.
 */
public class OrderHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_history_fragment, container, false);
        ListView historyList = (ListView) rootView.findViewById(R.id.order_history_list);
        // The list is read from the application each time the view is created, and the adapter
        // gets the filter states alongside it.
        historyList.setAdapter(new OrderHistoryListAdapter(getActivity().getApplicationContext(),
                ((AppController) getActivity().getApplication()).getOrderHistoryList(), getFilters()));
        return rootView;
    }

    /**
     * The order states that this screen lists.
     */
    protected String[] getFilters() {
        // Order states matched by OrderHistoryListAdapter; subclasses override this together with
        // getSection.
        return new String[]{"Delivered", "Rejected"};
    }

    protected Constants.CUSTOMER_SIDE_MENU getSection() {
        return Constants.CUSTOMER_SIDE_MENU.ORDER_HISTORY;
    }

    /**
     * Calls the overridable getSection, so each subclass reports its own section; the host must be
     * MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getSection());
    }
}
