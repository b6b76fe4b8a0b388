/*
 * Shows a fixed contact layout and, on attach, tells the host MainActivity that the CONTACT_US
 * section is showing so the host can set its title.
 */
package com.valradex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valradex.Constants;
import com.valradex.MainActivity;
import com.valradex.R;

/**
 * How to reach us.
 */
public class ContactUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_us_fragment, container, false);
    }

    /**
     * The host must be MainActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(Constants.CUSTOMER_SIDE_MENU.CONTACT_US);
    }
}
