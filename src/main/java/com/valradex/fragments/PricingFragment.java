/*
 * Shows the price list as tiles in a grid. When that list is empty at the moment the view is
 * built, an empty-screen layout is returned in place of the grid.
 */
package com.valradex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valradex.Constants;
import com.valradex.MainActivity;
import com.valradex.R;
import com.valradex.adapters.PriceListAdapter;
import com.valradex.callback.OfferListUpdateCallback;

import info.androidhive.customlistviewvolley.app.AppController;

public class PricingFragment extends Fragment {
    private PriceListAdapter priceListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pricing_fragment_screen, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.pricing_tiles_grid);
        // Redraws the grid through the UI thread when called while the adapter exists and the
        // fragment is attached.
        OfferListUpdateCallback callback = new OfferListUpdateCallback() {
            @Override
            public void notifyDataUpdated() {

                if(priceListAdapter != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            priceListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        priceListAdapter = new PriceListAdapter(getActivity(),((AppController) getActivity().getApplication()).getPriceList());
        gridView.setAdapter(priceListAdapter);
        //empty fragment
        if(priceListAdapter.getCount() == 0) {
            rootView = inflater.inflate(R.layout.offers_fragment_empty_screen, container, false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(Constants.CUSTOMER_SIDE_MENU.PRICING);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
