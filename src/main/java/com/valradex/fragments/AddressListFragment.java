/*
 * Shows the saved addresses in a list and lets the user edit one by tapping it, or add one with
 * the floating button, each through a dialog with a title field and a text field. Both dialogs
 * trim the input and refuse it when both fields are empty. Otherwise they change the application's
 * address list, refresh the adapter, and write the whole list as JSON under the key "addresses" in
 * the PREF_FILE preferences on AsyncTask's serial executor. The adapter field is shared by the
 * list view, both dialogs and the save path, and is set in onCreateView before any click can reach
 * it.
 */
package com.valradex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ButtonFloat;
import com.google.gson.Gson;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.valradex.AddressListAdapter;
import com.valradex.Constants;
import com.valradex.Log;
import com.valradex.MainActivity;
import com.valradex.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import info.androidhive.customlistviewvolley.app.AddressSchema;
import info.androidhive.customlistviewvolley.app.AppController;

public class AddressListFragment extends Fragment {

    private static final String TAG = "Place order frag";
    /**
     * Set in onCreateView; both dialogs call notifyDataSetChanged on it after each change to the
     * application's address list.
     */
    private AddressListAdapter addressListAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_address_fragment, container, false);
        ButtonFloat addAddress = (ButtonFloat) rootView.findViewById(R.id.add_new_address);
        // The adapter gets the application context, while the dialogs below take the activity; the
        // host's application must be an AppController or the cast fails.
        addressListAdapter = new AddressListAdapter(getActivity().getApplicationContext(), ((AppController) getActivity().getApplication()).getAddressList());
        ListView addressListView = (ListView) rootView.findViewById(R.id.address_list);
        addressListView.setAdapter(addressListAdapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.v(TAG, "on click ");

                // A fresh dialog layout is inflated for each tap and filled from the tapped entry,
                // so the user starts from its current title and text.
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.add_address_dialog_view, parent, false);
                AddressSchema clickedAddress = addressListAdapter.getItem(position);
                ((MaterialEditText) dialogView.findViewById(R.id.address_title)).setText(clickedAddress.getTitle());
                ((MaterialEditText) dialogView.findViewById(R.id.address_text)).setText(clickedAddress.getAddressText());
                MaterialDialog.Builder mDialog = new MaterialDialog.Builder(getActivity());
                mDialog.title("Address")
                        .customView(dialogView, true)
                        .positiveText(R.string.place_address_edit_dialog_positive)
                        .negativeText(R.string.place_address_edit_dialog_negative)
                        .autoDismiss(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(final MaterialDialog dialog) {
                                super.onPositive(dialog);

                                // The fields are read back through the dialog, so these are the
                                // values as the user left them, not the ones filled in above.
                                String addressTitle = "" + ((MaterialEditText) dialog.findViewById(R.id.address_title)).getText().toString();
                                String addressText = "" + ((MaterialEditText) dialog.findViewById(R.id.address_text)).getText().toString();
                                final String fAddressTitle = addressTitle.trim();
                                final String fAddressText = addressText.trim();
                                final FragmentActivity activity = getActivity();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The entry is kept when either trimmed field has text:
                                        // title "Home" with text "" gives 4 + 0 > 0 and is saved,
                                        // while "  " with "" trims to 0 + 0 and shows the snackbar
                                        // instead.
                                        if (fAddressTitle.length() + fAddressText.length() > 0) {
                                            Log.d(TAG, fAddressText + " " + fAddressTitle);
                                            ((AppController) getActivity().getApplication()).getAddressList().set(position,new AddressSchema(fAddressTitle,fAddressText));
                                            addressListAdapter.notifyDataSetChanged();
                                            // Closed only after a valid edit; on empty input the
                                            // dialog stays open with the user's text.
                                            dialog.dismiss();
                                            //updating address to shared preferences
                                            // The whole list is serialised here, not just the changed
                                            // entry; the writes run one at a time in the order of the
                                            // changes, even after this screen is left.
                                            final String addresses = new Gson().toJson(((AppController) activity.getApplication()).getAddressList());
                                            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs off the UI thread so the blocking commit does
                                                    // not hold up the UI.
                                                    SharedPreferences sp = activity.getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sp.edit();
                                                    try {
                                                        // Any stored value is removed and then put again in
                                                        // the same editor; an exception thrown by the check
                                                        // is swallowed, so the put and commit below still
                                                        // run.
                                                        if(sp.contains("addresses")) {
                                                            editor.remove("addresses");
                                                        }
                                                    }catch (Exception e){}
                                                    editor.putString("addresses", addresses);
                                                    // commit writes synchronously, and the read-back
                                                    // that follows logs what was actually stored.
                                                    editor.commit();
                                                    String json = sp.getString("addresses", null);
                                                    Log.d("Addresses", "json "+json);
                                                }
                                            });

                                        } else {
                                            // Neither field had text: the list is unchanged and
                                            // the dialog is left open.
                                            SnackbarManager.show(Snackbar.with(activity).text("Empty Address"));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                // Needed because auto-dismiss is off; without it the negative
                                // button would leave the dialog on screen.
                                dialog.dismiss();
                            }
                        });
                mDialog.show();
                addressListAdapter.notifyDataSetChanged();
            }
        });
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddressDialog();
            }
        });
        return rootView;
    }
    /**
     * Shows the message as a snackbar through the activity's UI thread, so it can be called from
     * any thread; the activity is passed in rather than read with getActivity.
     */
    private void displayMessage(final FragmentActivity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               SnackbarManager.show(Snackbar.with(activity).text(message));
            }
        });
    }
    /**
     * Opens an empty address dialog and, on a non-empty entry, appends a new address to the
     * application's list and saves the whole list the same way an edit does.
     */
    private void addAddressDialog() {
        MaterialDialog.Builder mDialog = new MaterialDialog.Builder(getActivity());
        mDialog.title("Address")
                .customView(R.layout.add_address_dialog_view, true)
                .positiveText(R.string.place_address_dialog_positive)
                .negativeText(R.string.place_address_dialog_negative)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Log.e("Call Back", " on positive ");
                        // The builder inflated the custom view from its layout id, so the fields
                        // are found through the dialog.
                        final View addressTitleTextView = dialog.findViewById(R.id.address_title);
                        String addressTitle = "" + ((MaterialEditText) addressTitleTextView).getText().toString();
                        String addressText = "" + ((MaterialEditText) dialog.findViewById(R.id.address_text)).getText().toString();
                        final String fAddressTitle = addressTitle.trim();
                        final String fAddressText = addressText.trim();
                        final FragmentActivity activity = getActivity();
                        // From here on, whenever the title field gains focus the soft keyboard is
                        // forced open for it; the listener is set again on each positive press.
                        addressTitleTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                                }
                            }
                        });
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same rule as an edit: the new address is kept when the trimmed
                                // title and text together have at least one character.
                                if (fAddressTitle.length() + fAddressText.length() > 0) {
                                    Log.d(TAG, fAddressText + " " + fAddressTitle);
                                    ((AppController) getActivity().getApplication()).getAddressList().add(new AddressSchema(fAddressTitle, fAddressText));
                                    addressListAdapter.notifyDataSetChanged();
                                    SnackbarManager.show(Snackbar.with(activity).text("Address Added"));
                                    // The confirmation snackbar and the dismiss only happen for a
                                    // valid entry; empty input leaves the dialog open.
                                    dialog.dismiss();
                                    //updating address to shared pref
                                    final String addresses = new Gson().toJson(((AppController) activity.getApplication()).getAddressList());
                                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            SharedPreferences sp = activity.getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sp.edit();
                                            try {
                                                if(sp.contains("addresses")) {
                                                    editor.remove("addresses");
                                                }
                                            }catch (Exception e){}

                                             editor.putString("addresses", addresses);
                                            editor.commit();
                                            String json = sp.getString("addresses", null);
                                            Log.d("Addresses", "json "+json);
                                        }
                                    });
                                } else {
                                    SnackbarManager.show(Snackbar.with(activity).text("Empty Address"));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                });
        mDialog.show();
        addressListAdapter.notifyDataSetChanged();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(Constants.CUSTOMER_SIDE_MENU.ADDRESS_LIST);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
