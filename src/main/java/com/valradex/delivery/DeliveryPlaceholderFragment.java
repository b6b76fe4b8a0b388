/*
 * Builds the screen for one delivery side-menu option: order history, live orders, the user's
 * profile, or a fallback layout. The option travels as a string in the fragment arguments and the
 * saved state. On a live-order row, the accept button opens a non-cancelable dialog and calls
 * initiateOrderAccepting. That method builds a listener, and acceptDeliveryOrder queues a Volley
 * PUT carrying the order id. The listener parses the reply, shows a snackbar and dismisses the
 * dialog, which it shares with the adapter through the mAcceptOrderDeliveryDialog field. A reply
 * that reaches the success listener also starts a NetworkService sync.
 */
package com.valradex.delivery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.valradex.AddressListAdapter;
import com.valradex.Constants;
import com.valradex.ErrorMessage;
import com.valradex.Log;
import com.valradex.NetworkService;
import com.valradex.OrderGroup;
import com.valradex.OrderHistoryListAdapter;
import com.valradex.OrderView;
import com.valradex.R;

import info.androidhive.customlistviewvolley.app.AppController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DeliveryPlaceholderFragment extends Fragment {
	private static final String TAG = "Place order frag";
	/**
	 * Key used for both the fragment arguments and the saved state; readers parse it with valueOf,
	 * so the stored text must be the enum constant's name.
	 */
	private static final String ARG_SECTION_STRING = "menu_option_string";

	/**
	 * Set only through newInstance, so a fragment the framework re-creates starts with this null;
	 * onCreateView and onAttach rely on the stored string for that case.
	 */
	private Constants.DELIVERY_BOY_SIDE_MENU sectionMenuOption;

	private AddressListAdapter addressListAdapter;
	public static final int MY_SOCKET_TIMEOUT_MS = 15000; // 15 seconds
	/**
	 * Created by the live-order adapter's accept button and dismissed by the request listener, in
	 * both the reply path and the error path.
	 */
	private Dialog mAcceptOrderDeliveryDialog;

	/**
	 * Returns a new instance of this fragment for the given menu_option.
	 */
	public static DeliveryPlaceholderFragment newInstance(
			Constants.DELIVERY_BOY_SIDE_MENU menuOption) {
		// Stores the option twice: the argument survives re-creation, while the field is the quick
		// path on first creation.
		DeliveryPlaceholderFragment fragment = new DeliveryPlaceholderFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_STRING, menuOption.toString());
		fragment.setArguments(args);
		fragment.setSectionMenuOption(menuOption);
		return fragment;
	}

	/**
	 * Android re-creates fragments through this public no-argument constructor, which is why the
	 * option is passed in arguments rather than constructor parameters.
	 */
	public DeliveryPlaceholderFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;
		// Starts from the field; a saved state, present after re-creation, overrides it below.
		Constants.DELIVERY_BOY_SIDE_MENU menuOption = sectionMenuOption;

		Log.e(getTag(), "this.sectionMenuOption  "
				+ this.sectionMenuOption);

		if (null != savedInstanceState) {
			menuOption = Constants.DELIVERY_BOY_SIDE_MENU.valueOf(savedInstanceState
					.getString(ARG_SECTION_STRING));
		}

		// CURRENT_ORDER has no screen of its own and shares the fallback layout with any unmatched
		// value.
		switch (menuOption) {
		case ORDER_HISTORY:
			view = getOrderHistoryScreen(inflater, container, null);
			break;

		case LIVE_ORDERS:
			view = getLiveOrderScreen(inflater, container);
			break;

		case PROFILE:
			view = getProfileScreen(inflater, container);
			break;

		case CURRENT_ORDER:
			view = getUnknownView(inflater, container);
			break;
		default:
			// Something went wrong!
			view = getUnknownView(inflater, container);
			break;
		}

		return view;
	}

	/**
	 * Reads the signed-in user from the application object, so AppController must already hold a
	 * current user.
	 */
	private View getProfileScreen(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.profile_fragment_screen,
				container, false);
		TextView phoneNumberTV = (TextView)rootView.findViewById(R.id.phone_number);
		TextView emailIdTV = (TextView)rootView.findViewById(R.id.email_id);
		emailIdTV.setText(((AppController) getActivity().getApplication()).getCurrentUser().getEmailAddress());
		phoneNumberTV.setText(((AppController) getActivity().getApplication()).getCurrentUser().getPhoneNumber());
		return rootView;
	}

	private View getUnknownView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.unknown_fragment_main,
				container, false);
	}

	
	private void initiateOrderAccepting(String orderId) {
		// The reply may come after this fragment has left its activity, so the activity is kept here.
		final FragmentActivity activity = getActivity();
		DeliveryPlaceholderFragment.PostCommentResponseListener postDataResponseListener = new DeliveryPlaceholderFragment.PostCommentResponseListener() {

			@Override
			public void requestStarted() {
			}

			@Override
			public void requestCompleted(String response) {
				Log.d(TAG, "response " + response);
				try {
					// Gson maps the JSON keys isSuccess and errorMessage onto OrderReply; a reply
					// without isSuccess leaves it false and takes the error branch.
					OrderReply orderReply = new Gson().fromJson(response,
							OrderReply.class);
					if (orderReply.isSuccess) {
						displayMessage(activity, "Order assigned");
					} else {
						displayMessage(activity, " "
								+ orderReply.errorMessage);
					}
				} catch (JsonSyntaxException e) {
					// Reached when the body is not valid JSON for OrderReply.
					displayMessage(activity, "Order failed 363:code");
				}
				// The dialog cannot be cancelled by the user, so this dismiss and the one in the
				// error path are what close it.
				mAcceptOrderDeliveryDialog.dismiss();
			}

			@Override
			public void requestEndedWithError(VolleyError error) {
				displayMessage(
						activity,
						"Failed to place order "
								+ ErrorMessage.get(error));
				Log.d(TAG, " " + new Gson().toJson(error));
				mAcceptOrderDeliveryDialog.dismiss();
			}

			// Field names must match the server's JSON keys for Gson to fill them.
			class OrderReply {
				boolean isSuccess;
				String errorMessage;
			}
		};

		// Passes the application context, which acceptDeliveryOrder later casts to AppController
		// and uses to start the sync service.
		acceptDeliveryOrder(getActivity().getApplicationContext(),
				postDataResponseListener, orderId);
	}


	/**
	 * Posts the snackbar to the UI thread; runOnUiThread runs it at once when the caller is
	 * already on that thread.
	 */
	private void displayMessage(final FragmentActivity activity,
			final String string) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				SnackbarManager.show(Snackbar.with(activity).text(string));
			}
		});
	}

	private View getOrderHistoryScreen(LayoutInflater inflater,
			ViewGroup container, String filter) {
		View rootView = inflater.inflate(R.layout.order_history_fragment,
				container, false);
		ListView historyList = (ListView) rootView
				.findViewById(R.id.order_history_list); // ListView
		// Passes these two status labels to the history adapter together with the shared order
		// history list.
		String[] filters = { "Delivered", "Rejected" };
		OrderHistoryListAdapter orderHistoryAdapter = new OrderHistoryListAdapter(
				getActivity().getApplicationContext(),
				((AppController) getActivity().getApplication())
						.getOrderHistoryList(), filters);
		historyList.setAdapter(orderHistoryAdapter);

		return rootView;
	}

	private View getLiveOrderScreen(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.live_order_fragment,
				container, false);
		ListView orderList = (ListView) rootView
				.findViewById(R.id.live_order_list); // ListView

		// The adapter reverses a copy of the shared live order list, so the newest entry appears
		// at the top.
		LiveOrderListAdapter liveOrderAdapter = new LiveOrderListAdapter(
				getActivity().getApplicationContext(),
				((AppController) getActivity().getApplication())
						.getLiveOrderList());
		orderList.setAdapter(liveOrderAdapter);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((DeliveryBoyActivity) activity)
				.onSectionAttached(Constants.DELIVERY_BOY_SIDE_MENU.valueOf(getArguments()
						.getString(ARG_SECTION_STRING)));
	}

	public void setSectionMenuOption(
			Constants.DELIVERY_BOY_SIDE_MENU menuOption) {
		sectionMenuOption = menuOption;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keep the menu option so onCreateView can restore it
		outState.putString(ARG_SECTION_STRING, getArguments().getString(ARG_SECTION_STRING));
	}

	/**
	 * The new thread only builds and queues the request; Volley performs the network call and
	 * invokes the listeners. requestStarted runs on that new thread.
	 */
	public void acceptDeliveryOrder(final Context context,
			final PostCommentResponseListener mPostCommentResponse,
			final String orderId) {
		try {

			Thread mThread = new Thread(new Runnable() {
				@Override
				public void run() {

					mPostCommentResponse.requestStarted();
					// A PUT to the configured host name followed by /requestOrderAssignment.
					StringRequest sr = new StringRequest(Request.Method.PUT,
							getString(R.string.hostname)
									+ "/requestOrderAssignment",
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									mPostCommentResponse
											.requestCompleted(response);

									// Sync starts on any response Volley hands to this listener,
									// whether the parsed reply reports isSuccess or not.
									Intent orderSyncIntent = new Intent(
											Constants.ACTION_SYNC_DATA, null,
											context, NetworkService.class);
									context.startService(orderSyncIntent);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									mPostCommentResponse
											.requestEndedWithError(error);
								}
							}) {
						@Override
						public Map<String, String> getHeaders()
								throws AuthFailureError {
							// Volley sends these as the request headers, so Content-Type is the
							// only header added here.
							Map<String, String> params = new HashMap<String, String>();
							params.put("Content-Type", "application/json");
							return params;
						}

						@Override
						protected Response<String> parseNetworkResponse(
								NetworkResponse response) {
							return super.parseNetworkResponse(response);
						}

						@Override
						public byte[] getBody() throws AuthFailureError {
							// For order id 42, the body is {"order_id":"42"}, encoded with the
							// platform default charset.
							AcceptOrderData acceptOrderData = new AcceptOrderData();
							acceptOrderData.order_id = orderId;
							String orderData = new Gson()
									.toJson(acceptOrderData);
							Log.d(TAG, "orderData " + orderData);
							return orderData.getBytes();

						}

						class AcceptOrderData {
							/**
							 * Gson uses this field name as the JSON key, so renaming it changes
							 * what the server receives.
							 */
							public String order_id;
						}
					};

					// 15 second timeout, no retries
					sr.setRetryPolicy(new DefaultRetryPolicy(
							MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

					// Get a RequestQueue
					((AppController) context).addToRequestQueue(sr);

				}
			});

			mThread.start();
		} catch (Exception e) {
		}

	}

	/**
	 * Callbacks for one request: requestStarted before queuing, then one of requestCompleted or
	 * requestEndedWithError.
	 */
	public interface PostCommentResponseListener {
		public void requestStarted();

		public void requestCompleted(String response);

		public void requestEndedWithError(VolleyError error);
	}

	/**
	 * Shows live orders as rows, each with an accept button and a tap that opens OrderView.
	 */
	private class LiveOrderListAdapter extends BaseAdapter {
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		private LayoutInflater inflater;
		private Context context;
		private List<OrderGroup> orderItems;

		public LiveOrderListAdapter(Context applicationContext,
				List<OrderGroup> liveOrderList) {
			this.context = applicationContext;
			// Reverses a copy, so the passed list keeps its order for the next adapter.
			this.orderItems = new ArrayList<OrderGroup>(liveOrderList);
			Collections.reverse(orderItems);
		}

		@Override
		public int getCount() {
			// Guards against a null list.
			return (null == orderItems ? 0 : orderItems.size());
		}

		@Override
		public OrderGroup getItem(int location) {
			return orderItems.get(location);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The inflater is fetched from the context on first use and then kept.
			if (inflater == null)
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a row only when the ListView has no recycled view to reuse.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.live_order_list_row,
						parent, false);

			if (imageLoader == null)
				imageLoader = AppController.getInstance().getImageLoader();
			ImageView thumbNail = (ImageView) convertView
					.findViewById(R.id.thumbnail);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView orderDesc = (TextView) convertView
					.findViewById(R.id.order_desc);
			final TextView pickUpPlace = (TextView) convertView
					.findViewById(R.id.place);
			TextView orderId = (TextView) convertView
					.findViewById(R.id.order_id);
			Button acceptOrderDelivery = (Button) convertView.findViewById(R.id.accept_order_delivery);

			// The thumbnail is always hidden, so the image loader draws nothing here.
			thumbNail.setVisibility(View.GONE);

			// Final, so both click listeners capture this row's order rather than whatever the
			// recycled view shows later.
			final OrderGroup m = orderItems.get(position);

			//set onclick listeners for accept order
			acceptOrderDelivery.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					LayoutInflater li = LayoutInflater.from(getActivity());
					View dialogView = li.inflate(R.layout.accept_order_delivery, null);


					// Built from the activity, not the application context, because a dialog needs
					// an activity window.
					mAcceptOrderDeliveryDialog = new Dialog(getActivity());
					mAcceptOrderDeliveryDialog.setContentView(dialogView);
					mAcceptOrderDeliveryDialog.setCancelable(false);
					mAcceptOrderDeliveryDialog.show();
					
					initiateOrderAccepting(m.getId());
				}
			});

			// A date such as 5 March at 14:30 is shown as "05 - March 14:30" in the device's time
			// zone.
			SimpleDateFormat outFormat = new SimpleDateFormat("dd - MMMM HH:mm");
			outFormat.setTimeZone(TimeZone.getDefault());
			String formatted = outFormat.format(m.getCreatedDate());
			title.setText(formatted);
			orderDesc.setText(String.valueOf(m.getCurrentStatus()));
			pickUpPlace.setText("" + m.getCurrentStatus());
			pickUpPlace.setVisibility(View.INVISIBLE);

			// Shows a 1-based row number; position 0 shows "1", which after the reversal is the
			// last order in the source list.
			orderId.setText(String.valueOf(position + 1));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// FLAG_ACTIVITY_NEW_TASK is needed because the context is the application
					// context, not an activity.
					Intent myIntent = new Intent(context, OrderView.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// The whole OrderGroup is sent as JSON under the "item" extra.
					myIntent.putExtra("item",
							new Gson().toJson(getItem(position)));
					context.startActivity(myIntent);
				}

			});
			return convertView;
		}

		String getDayOfMonthSuffix(final int n) {
			String suffix = " ";
			if (n >= 1 && n <= 31)
				return suffix;
			if (n >= 11 && n <= 13)
				return "th";
			switch (n % 10) {
			case 1:
				suffix = "st";
				break;
			case 2:
				suffix = "nd";
				break;
			case 3:
				suffix = "rd";
				break;
			default:
				suffix = "th";
				break;
			}
			return suffix;
		}
	}
}
