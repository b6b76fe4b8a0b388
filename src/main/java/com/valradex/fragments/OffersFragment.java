/*
 * Lists the current offers from the application's offer list and passes that list a callback so
 * the view redraws when the offers change later. While the list has no entries, an empty screen is
 * shown in its place.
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
import com.valradex.R;
import com.valradex.adapters.OffersListAdapter;
import com.valradex.callback.OfferListUpdateCallback;

import info.androidhive.customlistviewvolley.app.AppController;

public class OffersFragment extends Fragment {
    private OffersListAdapter offersListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offers_fragment_screen, container, false);
        ListView offersList = (ListView) rootView.findViewById(R.id.offers_list);
        // The callback can be invoked before the adapter exists, because getOffersList receives it
        // before the assignment below, or after the fragment is detached, when getActivity is
        // null; both cases are skipped.
        OfferListUpdateCallback callback = new OfferListUpdateCallback() {
            @Override
            public void notifyDataUpdated() {

                if(offersListAdapter != null && isAdded()) {
                    // The adapter is notified through the UI thread whichever thread made the
                    // call.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            offersListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        offersListAdapter = new OffersListAdapter(getActivity(), ((AppController) getActivity().getApplication()).getOffersList(callback));
        offersList.setAdapter(offersListAdapter);
        //empty fragment
        // The list shows the empty screen in its place while it has no offers, also when they
        // arrive after this view is made.
        offersList.setEmptyView(rootView.findViewById(R.id.offers_empty_screen));
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(Constants.CUSTOMER_SIDE_MENU.OFFERS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
