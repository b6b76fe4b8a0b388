/*
 * Runs background syncs, started by intent, that pull order history, offers and, for delivery
 * users, unassigned live orders from the server. Each action arrives as an intent on the
 * IntentService worker thread. It then branches on the shared Constants.CURRENT_USER_TYPE to pick
 * an endpoint under the hostname string resource. Every request is a Volley POST whose JSON body
 * holds the current user's username and password. Every request is handed to the AppController
 * queue, so the handler returns before any reply. A reply that parses and has isSuccess set is
 * stored on AppController, where other screens read it.
 */
package com.valradex;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import info.androidhive.customlistviewvolley.app.AppController;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NetworkService extends IntentService {
    /**
     * Logging tag built from the lowercased simple class name, so it reads "networkservice".
     */
    private final String TAG = getClass().getSimpleName().toLowerCase(Locale.getDefault());


    public NetworkService() {
        super("NetworkService");

    }

    /**
     * Starts this service to perform action Syncdata. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionDataSync(Context context, String param1, String param2) {
        // Only the action is set; param1 and param2 are not put in the intent. IntentService
        // queues this behind any intent it is already handling.
        Intent intent = new Intent(context, NetworkService.class);
        intent.setAction(Constants.ACTION_SYNC_DATA);
        context.startService(intent);
    }

    /**
     * Starts this service to perform the offers sync. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSyncOffers(Context context, String param1, String param2) {
        // Sends the offers-only action, which onHandleIntent routes straight to
        // handleActionSyncOffers.
        Intent intent = new Intent(context, NetworkService.class);
        intent.setAction(Constants.ACTION_SYNC_OFFERS);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing syncs without a logged-in user, because every request body reads that user's
        // credentials.
        if (((AppController) getApplication()).getCurrentUser() == null || intent == null) {
            return;
        }
        final String action = intent.getAction();
        // A full sync adds the live-order request for delivery users only. It then issues the
        // history and offers requests for every user type, and the offers method itself skips
        // delivery users. All three only enqueue work, so their replies may come back in any
        // order.
        if (Constants.ACTION_SYNC_DATA.equals(action)) {
            if (Constants.CURRENT_USER_TYPE == UserAccount.USER_TYPE.DELIVERY_BOY) {
                Log.e(TAG," TEST case 1 ");
                handleActionSyncLiveOrder();
            }else{
                Log.e(TAG," TEST case 2 ");
            }
            handleActionSyncData();
            handleActionSyncOffers();
        } else if (Constants.ACTION_SYNC_OFFERS.equals(action)) {
            handleActionSyncOffers();
        }
    }

    /**
     * Syncs the list of unassigned live orders in background
     */

    private void handleActionSyncLiveOrder() {

        String url = getString(R.string.hostname);
        // Customers get no request at all here, and only delivery users post to the
        // unassigned-orders endpoint.
        if (Constants.CURRENT_USER_TYPE == UserAccount.USER_TYPE.CUSTOMER) {
            // dont sync for now
            return;
        } else if (Constants.CURRENT_USER_TYPE == UserAccount.USER_TYPE.DELIVERY_BOY) {
            url += "/unassignedOrders";
        }

        // The listener runs later, when Volley delivers the reply, not inside onHandleIntent.
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    Log.d(TAG, "No response live order list");
                } else {
                    Log.d(this.getClass().getName(), "live_order_list " + response);

                    // TODO handle the logic diff for CUSTOMER and DELIVERY BOY info

                    // response received.
                    LiveOrderListResponse responseObject = null;
                    // If the JSON is malformed, the exception is swallowed and responseObject
                    // stays null, which the check below treats as no data.
                    try {
                        responseObject = new Gson().fromJson(response, LiveOrderListResponse.class);
                    } catch (JsonSyntaxException e) {
                        // unable to parse response
                    }
                    // A reply with isSuccess false leaves the stored live-order list as it was.
                    if (responseObject != null && responseObject.isSuccess) {
                        try {
                            // Set user data
                            ((AppController) getApplication()).setLiveOrderList(responseObject.order_list);
                        } catch (JsonSyntaxException e) {
                            // unable to parse response
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged. With zero retries set below, nothing more happens
                // until the next sync intent.
                Log.d(TAG, "error " + VolleyErrorHandler.getErrorMessage(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the body as JSON so that the server parses the Gson output from
                // getBody.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                // Volley calls getBody when it sends the request, so the credentials are read at
                // send time, not when the request is built. Gson names the JSON keys after the
                // PostData fields. A user "a" with password "b" gives
                // {"username":"a","password":"b"}, encoded with the platform default charset.
                AppController application = (AppController) getApplication();

                PostData postData = new PostData();
                postData.username = application.getCurrentUser().getUsername();
                postData.password = application.getCurrentUser().getPassword();

                String postDataGson = new Gson().toJson(postData);
                Log.e(TAG, "User info data unassigned orders");
                return postDataGson.getBytes();
            }

            // The field names are the JSON keys the server receives, so renaming them changes the
            // request.
            class PostData {
                public String username;
                public String password;
            }
        };
        // The timeout is Constants.MY_SOCKET_TIMEOUT_MS with 0 retries, so each sync makes one
        // attempt. The backoff multiplier only matters when there are retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((AppController) getApplication()).addToRequestQueue(sr);

    }

    /**
     * Customers post to the order-history endpoint and delivery users to the delivery history
     * endpoint. Both parse into OrderHistoryResponse.
     */
    private void handleActionSyncData() {
        String url = getString(R.string.hostname);
        if (Constants.CURRENT_USER_TYPE == UserAccount.USER_TYPE.CUSTOMER) {
            url += "/orderHistory";
        } else if (Constants.CURRENT_USER_TYPE == UserAccount.USER_TYPE.DELIVERY_BOY) {
            url += "/delivery_boy_history";
        }
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.d(this.getClass().getName(), "orderHistory " + response);

                    // TODO handle the logic diff for CUSTOMER and DELIVERY BOY info

                    // response received.
                    OrderHistoryResponse responseObject = null;
                    try {
                        // A JsonSyntaxException leaves responseObject null, so a bad body is
                        // dropped without any message beyond the raw-response log above.
                        responseObject = new Gson().fromJson(response, OrderHistoryResponse.class);
                    } catch (JsonSyntaxException e) {
                        // unable to parse response
                    }
                    // Only a successful reply replaces the order history that AppController holds,
                    // which the history screens read.
                    if (responseObject != null && responseObject.isSuccess) {
                        try {
                            // Set user data
                            ((AppController) getApplication()).setOrderHistory(responseObject.orderGroup);
                        } catch (JsonSyntaxException e) {
                            // unable to parse response
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 2 " + VolleyErrorHandler.getErrorMessage(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                // Same credential body as the live-order request, built from the current user when
                // Volley sends the request.
                AppController application = (AppController) getApplication();

                PostData postData = new PostData();
                postData.username = application.getCurrentUser().getUsername();
                postData.password = application.getCurrentUser().getPassword();

                String postDataGson = new Gson().toJson(postData);
                Log.e(TAG, "User info data handle sync data");
                return postDataGson.getBytes();
            }

            @Override
            public byte[] getPostBody() throws AuthFailureError {
                return super.getPostBody();
            }

            class PostData {
                public String username;
                public String password;
            }
        };
        // One attempt with the shared socket timeout, as for the other two syncs.
        sr.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((AppController) getApplication()).addToRequestQueue(sr);

    }

    /**
     * Handle action OfferList
     */
    private void handleActionSyncOffers() {
        // Offers exist only for customers: delivery users return before any request is built.
        String url = getString(R.string.hostname);
        if (Constants.CURRENT_USER_TYPE == UserAccount.USER_TYPE.CUSTOMER) {
            url += "/offers";
        } else if (Constants.CURRENT_USER_TYPE == UserAccount.USER_TYPE.DELIVERY_BOY) {
            return;
        }
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.d(this.getClass().getName(), "offersList " + response);

                    // TODO handle the logic diff for CUSTOMER and DELIVERY BOY info

                    // response received.
                    OfferListResponse responseObject = null;
                    try {
                        responseObject = new Gson().fromJson(response, OfferListResponse.class);
                    } catch (JsonSyntaxException e) {
                        // unable to parse response
                    }
                    // A successful reply replaces the offer list on AppController, and a failed or
                    // unparseable one leaves it as it was.
                    if (responseObject != null && responseObject.isSuccess) {
                        try {
                            // Set user data
                            ((AppController) getApplication()).setOffersList(responseObject.offerGroup);
                        } catch (JsonSyntaxException e) {
                            // unable to parse response
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error 2 " + VolleyErrorHandler.getErrorMessage(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                AppController application = (AppController) getApplication();

                // The body is built the same way as in the other two syncs, so the server sees the
                // same username and password keys.
                PostData postData = new PostData();
                postData.username = application.getCurrentUser().getUsername();
                postData.password = application.getCurrentUser().getPassword();

                String postDataGson = new Gson().toJson(postData);
                Log.e(TAG, "User info data handle sync data");
                return postDataGson.getBytes();
            }

            class PostData {
                public String username;
                public String password;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((AppController) getApplication()).addToRequestQueue(sr);

    }

}
