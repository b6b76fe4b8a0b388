/*
 * Shows a list of AddressSchema entries as rows with a title, an address text and a delete button,
 * reading from the list given to the constructor. Deleting a row removes the entry from that same
 * list. It then serialises the remaining list to JSON with Gson and stores it under "addresses" in
 * the PREF_FILE preferences on AsyncTask's serial executor. Finally it asks the list view to
 * redraw.
 */
package com.valradex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;

import info.androidhive.customlistviewvolley.app.AddressSchema;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Kept by reference, not copied, so deletions here also change the caller's list.
	 */
	private List<AddressSchema> mAddressList;

	public AddressListAdapter(Context context, List<AddressSchema> AddressList) {
		mContext = context;
		mAddressList = AddressList;

	}

	@Override
	public int getCount() {
		return mAddressList.size();
	}

	@Override
	public AddressSchema getItem(int location) {
		return mAddressList.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a deletion every later row's id drops by one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mInflater == null)
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call; the recycled convertView passed in is replaced
		// rather than reused.
		convertView = mInflater.inflate(R.layout.address_list_row, parent,
				false);

		TextView addressTitle = (TextView) convertView
				.findViewById(R.id.address_title);
		TextView addressText = (TextView) convertView
				.findViewById(R.id.address_text);
		ImageButton addressRemove = (ImageButton) convertView.findViewById(R.id.address_delete_button);
		addressRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the position captured when this row was bound; notifyDataSetChanged
				// below rebinds the rows so later clicks use current positions.
				mAddressList.remove(position);
				// Serialised here, on the thread that changes the list; the writes run one at a time
				// in the order of the changes, so the last change is the one kept.
				Gson gson = new Gson();
				final String addresses = gson.toJson(mAddressList);

				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						SharedPreferences sp = mContext.getSharedPreferences("PREF_FILE", Context.MODE_PRIVATE);

						SharedPreferences.Editor editor = sp.edit();

						// remove any previous key (if exists)
						try {
							if (sp.contains("addresses")) {
								// The remove and the put below go through the same editor, so the
								// string written below is what the key ends up holding after
								// commit.
								editor.remove("addresses");
							}
						} catch (Exception ex) {
							// just ignore
						}

						editor.putString("addresses", addresses);

						editor.commit(); // save changes

						String addressesJson = sp.getString("addresses", null);
						Log.d("Addresses", "json " + addressesJson);

					}
				});
				notifyDataSetChanged();
			}
		});

		// getting  data for the row
		AddressSchema m = mAddressList.get(position);

		// title
		addressTitle.setText(m.getTitle());

		addressText.setText(String.valueOf(m.getAddressText()));

		return convertView;
	}

}
