/*
 * Shows the current user's email address and phone number from the AppController application. It
 * also sets an icon that reflects the saved boolean "sentTokenToServer" in the PREF_FILE
 * preferences.
 */
package com.valradex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valradex.Constants;
import com.valradex.MainActivity;
import com.valradex.R;

import info.androidhive.customlistviewvolley.app.AppController;

public class UserProfileFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_fragment_screen, container, false);
        TextView phoneNumberTV = (TextView) rootView.findViewById(R.id.phone_number);
        TextView emailIdTV = (TextView) rootView.findViewById(R.id.email_id);
        // The user is read from the application each time the view is built, so the host's
        // application must be an AppController or the cast fails.
        emailIdTV.setText(((AppController) this.getActivity().getApplication()).getCurrentUser().getEmailAddress());
        phoneNumberTV.setText(((AppController) this.getActivity().getApplication()).getCurrentUser().getPhoneNumber());

        ImageView gcmStatusIcon = (ImageView) rootView.findViewById(R.id.gcm_status);
        // PREF_FILE is the same preferences file the address list is stored in.
        SharedPreferences sharedPreferences =  getActivity().getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);
        // The default is false, so a missing key shows the same icon as a stored false.
        boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer",false);
        // A true flag shows the system add icon; a false or missing one shows the system delete
        // icon.
        if(sentToken) {
            gcmStatusIcon.setImageResource(android.R.drawable.ic_menu_add);
        } else {
            gcmStatusIcon.setImageResource(android.R.drawable.ic_menu_delete);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(Constants.CUSTOMER_SIDE_MENU.USER_PROFILE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
