/*
 * Holds app-wide state for the process: the signed-in user and saved addresses read from the
 * "PREF_FILE" preferences, the items of the order being built, the order history and live orders
 * that callers set, and the offers, whose registered callbacks hear each refill. onCreate stores
 * the instance for getInstance and loads the preferences; when a user is found it starts
 * NetworkService with ACTION_SYNC_DATA. The Volley request queue and image loader are made on
 * first use and shared by all callers.
 */
package info.androidhive.customlistviewvolley.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valradex.Constants;
import com.valradex.NetworkService;
import com.valradex.OrderGroup;
import com.valradex.OrderItem;
import com.valradex.R;
import com.valradex.UserAccount;
import com.valradex.callback.OfferListUpdateCallback;
import com.valradex.pojos.Offer;
import com.valradex.pojos.Price;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's state: the signed-in user, the saved addresses, the order being built, what the server
 * last sent (order history, live orders, offers) and the request queue.
 */
public class AppController extends Application {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private UserAccount currentUser;
    /**
     * The final lists are returned as they are, so callers change the shared contents;
     * loadAppData, resetOrderList and setOffersList refill them in place.
     */
    private final ArrayList<AddressSchema> addressList = new ArrayList<AddressSchema>();
    private final ArrayList<OrderItem> orderList = new ArrayList<OrderItem>();
    /**
     * Replaced whole by setOrderHistory, so a list obtained earlier is no longer the current one
     * afterwards.
     */
    private List<OrderGroup> orderHistoryList = new ArrayList<OrderGroup>();
    private List<OrderGroup> liveOrderList = new ArrayList<OrderGroup>();
    private final ArrayList<Offer> offersList = new ArrayList<Offer>();
    private final List<OfferListUpdateCallback> offerListUpdateCallbacks = new ArrayList<OfferListUpdateCallback>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        loadAppData();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Made once, on the first request or image load.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // LruCache's default sizeOf counts each entry as 1, so this keeps the 20 most recently
            // used bitmaps, keyed by URL.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * Reads the user and the addresses from the preferences and, when there is a user, syncs with the
     * server.
     */
    public void loadAppData() {
        SharedPreferences sp = getSharedPreferences("PREF_FILE", MODE_PRIVATE);
        Gson gson = new Gson();
        // With no stored user, currentUser stays null and the sync below is skipped.
        currentUser = gson.fromJson(sp.getString("user", null), UserAccount.class);
        List<AddressSchema> saved = gson.fromJson(sp.getString("addresses", null),
                new TypeToken<List<AddressSchema>>() {}.getType());
        // Cleared before refilling so a second call does not duplicate the addresses.
        addressList.clear();
        if (saved != null) {
            addressList.addAll(saved);
        }
        if (currentUser != null) {
            startService(new Intent(Constants.ACTION_SYNC_DATA, null, this, NetworkService.class));
        }
    }

    public UserAccount getCurrentUser() {
        return currentUser;
    }

    public ArrayList<AddressSchema> getAddressList() {
        return addressList;
    }

    public ArrayList<OrderItem> getOrderList() {
        return orderList;
    }

    public void resetOrderList() {
        orderList.clear();
    }

    public List<OrderGroup> getOrderHistoryList() {
        return orderHistoryList;
    }

    public void setOrderHistory(List<OrderGroup> orderHistory) {
        // Null becomes an empty list, so getOrderHistoryList never returns null.
        orderHistoryList = orderHistory == null ? new ArrayList<OrderGroup>() : orderHistory;
    }

    public List<OrderGroup> getLiveOrderList() {
        return liveOrderList;
    }

    public void setLiveOrderList(List<OrderGroup> liveOrders) {
        liveOrderList = liveOrders == null ? new ArrayList<OrderGroup>() : liveOrders;
    }

    /**
     * The offers; the callback is told each time {@link #setOffersList} refills them.
     */
    public ArrayList<Offer> getOffersList(OfferListUpdateCallback callback) {
        // Each call adds the callback to the list that setOffersList tells.
        offerListUpdateCallbacks.add(callback);
        return offersList;
    }

    public void setOffersList(List<Offer> offers) {
        // Refilled in place, so lists obtained earlier from getOffersList show the new offers.
        offersList.clear();
        if (offers != null) {
            offersList.addAll(offers);
        }
        for (OfferListUpdateCallback each : offerListUpdateCallbacks) {
            each.notifyDataUpdated();
        }
    }

    /**
     * The pricing tiles, from the resource lists price_titles, price_descriptions and price_icons.
     */
    public ArrayList<Price> getPriceList() {
        String[] titles = getResources().getStringArray(R.array.price_titles);
        String[] descriptions = getResources().getStringArray(R.array.price_descriptions);
        TypedArray icons = getResources().obtainTypedArray(R.array.price_icons);
        ArrayList<Price> prices = new ArrayList<Price>();
        // titles sets the count; descriptions and icons are read at the same index, so each must
        // have at least as many entries.
        for (int i = 0; i < titles.length; i++) {
            // getResourceId gives 0 where the entry is not a resource.
            prices.add(new Price(titles[i], descriptions[i], icons.getResourceId(i, 0)));
        }
        // Frees the TypedArray; it is not used after this.
        icons.recycle();
        return prices;
    }
}
