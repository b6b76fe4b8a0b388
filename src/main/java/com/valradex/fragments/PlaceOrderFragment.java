/*
 * Runs the screen where a customer builds a shopping list, picks or adds a delivery address and
 * posts the order to the server. The header ViewFlipper switches between the launch banner (child
 * 0, with the offers grid below) and the add-item form (child 1). CURRENT_STATE records which one
 * is shown, and OnKeyDown undoes the switch. Order items live in the application's shared order
 * list, which is read by the list adapter, by every add and edit path, and by the request body.
 * Checkout runs from the button through an address dialog to initiateOrderPosting and then
 * postNewOrder. The reply listener then empties the list, and toggleCheckOutVisibility decides
 * whether the order list or the offers grid is shown.
 */
package com.valradex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.valradex.AddressListAdapter;
import com.valradex.Constants;
import com.valradex.ErrorMessage;
import com.valradex.Log;
import com.valradex.MainActivity;
import com.valradex.NetworkService;
import com.valradex.OrderItem;
import com.valradex.R;
import com.valradex.adapters.GridAdapter;
import com.valradex.callback.OfferListUpdateCallback;
import com.valradex.interfaces.PostCommentResponseListener;
import com.valradex.pojos.Offer;
import com.valradex.ui.CharacterDrawable;

import info.androidhive.customlistviewvolley.adater.DataChangedCallBack;
import info.androidhive.customlistviewvolley.adater.OrderListAdapter;
import info.androidhive.customlistviewvolley.app.AddressSchema;
import info.androidhive.customlistviewvolley.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Order fragment
 */
public class PlaceOrderFragment extends Fragment {

    /**
     * Tag used for this fragment's Log calls; other calls below use ad hoc tags.
     */
    private static final String TAG = "Place order frag";
    /**
     * LAUNCH_SCREEN matches flipper child 0 and ADDING_ITEM matches child 1. CURRENT_STATE stays
     * null until createOrderOnClick first runs, so OnKeyDown returns false before then.
     */
    private enum STATE {LAUNCH_SCREEN,ADDING_ITEM}
    /**
     * Assigned in onAttach. The order reply handler and the address persistence read it, so it
     * must be set before either runs.
     */
    private AppController mApplication;
    private ButtonFloat createOrder;
    private ButtonFloat addItem;
    private ButtonFloat postPurchaseOrder;
    /**
     * Backed by the application's order list. After a successful order this field is replaced with
     * a new adapter, so code that captured the old instance would see a stale adapter.
     */
    private OrderListAdapter orderListAdapter;
    /**
     * Wraps the application's address list. The checkout picker maps a chosen row index straight
     * back to getItem on this adapter.
     */
    private AddressListAdapter addressListAdapter;
    private ListView orderListView;
    private GridView gridView;
    private GridAdapter gridAdapter;
    /**
     * Written only by createOrderOnClick (ADDING_ITEM) and OnKeyDown (LAUNCH_SCREEN).
     */
    private STATE CURRENT_STATE;
    private InputMethodManager inputMethodManager;
    /**
     * True from the moment createOrderOnClick starts the flip until the slide-in animation ends.
     * The two focus listeners read it, and they force the soft keyboard in opposite cases.
     */
    private boolean FLIPPER_ANIMATING;
    /**
     * The application context, taken in onAttach. The reply handler and the background preference
     * write use it to start the sync service and open SharedPreferences.
     */
    private Context mContext;
    private View createOrderContainer;
    private View addItemContainer;
    /**
     * Child 0 is the launch banner and child 1 is the add-item form. setOrderUI and the success
     * path look up order_desc, order_place and order_count inside child 1.
     */
    private ViewFlipper flipperMain;
    private RelativeLayout parent_layout;
    private View gridScrollView;
    private ImageView clearPlaceText;
    private TextView checkOutText;
    /**
     * The address placed in the request body. It is reset to null before the picker opens and
     * after a successful order; the picker's dismiss listener uses null to mean no address was
     * chosen.
     */
    private AddressSchema selectedAddress;
    private ProgressBarIndeterminate network_progress_bar;
    /**
     * Loaded in onCreateView. Right-to-left pairs play when moving to the form, and left-to-right
     * pairs play when going back.
     */
    private Animation slide_in_left, slide_out_right, slide_in_right, slide_out_left;
    /**
     * Suggestion words for the add-item description AutoCompleteTextView; setOrderUI hands the
     * array to an ArrayAdapter.
     */
    private static final String[] ITEMS_LIST = new String[]{"Broccoli",
            "Carrots",
            "Cauliflower",
            "Chilis",
            "Cilantro",
            "Corn",
            "Cucumber",
            "Garlic",
            "Ginger",
            "Greens",
            "Lettuce",
            "Mushrooms",
            "Onions",
            "Parsley",
            "Peppers",
            "Potatoes",
            "Spinach",
            "Squash",
            "Tomatoes",
            "Zucchini",
            "Apples",
            "Avocado",
            "Bananas",
            "Berries",
            "Grapefruit",
            "Grapes",
            "Kiwi Fruit",
            "Lemons",
            "Limes",
            "Melon",
            "Oranges",
            "Peaches",
            "Pears",
            "Plums",
            "Butter",
            "Cheese",
            "Cottage Cheese",
            "Cream Cheese",
            "Creamer",
            "Eggs",
            "Margarine",
            "Milk",
            "Parmesan cheese",
            "Sour Cream",
            "Yogurt",
            "Corn",
            "Peas",
            "Spinach",
            "Basmati Rice",
            "Black beans",
            "Brown rice",
            "Bulgar wheat",
            "Chickpeas",
            "Couscous",
            "Kidney beans",
            "Lentils",
            "Oatmeal",
            "Pasta",
            "Quinoa",
            "Raisins",
            "Raw nuts",
            "Raw seeds",
            "Baking powder",
            "Baking soda",
            "Balsamic vinegar",
            "Bread flour",
            "Honey",
            "Maple syrup",
            "Mustard",
            "Olive Oil",
            "Peanut butter",
            "Yeast","Beer", "Coffee", "Cola", "Tea", "Water", "Wine",
            "Baggies","Dish soap", "Dryer sheets", "Foil", "Garbage bags", "Laundry detergent", "Plastic wrap",
            "Cat food", "Cat Litter","Dog food", "Pet shampoo","Diaper lotion", "Diapers", "Formula", "Wipes",
            "Body wash","Conditioner", "Condoms", "Deodorant", "Facial cleanser", "Facial tissue", "Floss", "Hand soap",
            "Lotion", "Q-Tips", "Razors", "Shampoo","Shaving cream", "Soap", "Toilet paper", "Toothpaste","Beef Ground",
            "Beef Roast", "Beef Steaks", "Beef Ribs", "Chicken Breast with bone", "Chicken Breast boneless",
            "Chicken Legs", "Chicken Thighs", "Chicken Wings", "Chicken Whole","Brown Sugar",
    "Catsup",
            "Cinnamon",
            "Garlic Powder",
            "Garlic Salt",
            "Ginger",
            "Honey",
            "Horseradish",
            "Jelly",
            "Mayonnaise",
            "Mustard (Brown)",
            "Mustard (yellow)",
            "Nutmeg",
            "Olive Oil",
            "Oregano",
            "Paprika",
            "Parsley",
            "Peanut Butter",
            "Pepper",
            "Salad Dressings",
            "Salsa (hot/med/mild)",
            "Salt",
            "Soy Sauce",
            "Syrup",
            "Vegetable Oil",
            "White Sugar",
            "Worchestershire",};

    /**
     * Keyboard state last acted on by the global layout listener: 1 means hidden (header at 220dp,
     * action bar shown), 0 means shown. The listener returns early while the state is unchanged,
     * so it resizes the header once per change. onDetach sets it back to 1.
     */
    private int FLAG = 1;


    /**
     * Returns true when it handled a back step by going from the add-item form to the launch
     * screen. Otherwise it returns false so the caller can handle the key itself.
     */
    public boolean OnKeyDown(){
        if(CURRENT_STATE == STATE.ADDING_ITEM){
            // Left-to-right animations make the return flip mirror the forward one in
            // createOrderOnClick.
            flipperMain.setInAnimation(slide_in_left);
            flipperMain.setOutAnimation(slide_out_right);
            flipperMain.setDisplayedChild(0);
            parent_layout.setBackgroundResource(R.color.banner_color);
            createOrderContainer.setVisibility(View.VISIBLE);
            // The VISIBLE request is downgraded inside toggleCheckOutVisibility when the order
            // list is empty.
            toggleCheckOutVisibility(View.VISIBLE);
            addItemContainer.setVisibility(View.INVISIBLE);
            CURRENT_STATE = STATE.LAUNCH_SCREEN;
            // Restores the 150dp header height set in onCreateView, undoing the 200dp that
            // createOrderOnClick applied.
            ViewGroup.LayoutParams params= flipperMain.getLayoutParams();
            final float scale =getResources().getDisplayMetrics().density;
            // The dp value is converted to pixels and rounded: at density 2.0, 150*2 + 0.5 =
            // 300.5, which truncates to 300.
            params.height=(int)(150* scale + 0.5f);
            flipperMain.setLayoutParams(params);
            return true;
        }
        return false;
    }
    /**
     * Fetches the input method service once; the focus listeners and the animation listener reuse
     * it to show the soft keyboard.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager =  (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Inflates the layout, binds the views, builds the three adapters and wires every click, touch
     * and dialog handler. setOrderUI runs last because it needs flipperMain, the adapters and the
     * header height set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.place_order_fragment, container, false);
        parent_layout = (RelativeLayout) rootView.findViewById(R.id.parent_layout);
        createOrder = (ButtonFloat)rootView.findViewById(R.id.create_order);
        addItem = (ButtonFloat)rootView.findViewById(R.id.add_item);
        // The same tiles_grid view is kept twice: once as a plain View for visibility toggling and
        // once as a GridView for its adapter and clicks.
        gridScrollView = rootView.findViewById(R.id.tiles_grid);
        gridView = (GridView) rootView.findViewById(R.id.tiles_grid);
        // The application may call this from a non-UI thread, so the refresh is posted to the UI
        // thread. The isAdded check keeps getActivity from being used after the fragment has left
        // its activity.
        OfferListUpdateCallback updateCallback =new OfferListUpdateCallback() {
            @Override
            public void notifyDataUpdated() {
                if(gridAdapter != null && PlaceOrderFragment.this.isAdded()) {
                    PlaceOrderFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        // The grid shows the application's offers list; the callback above refreshes the grid when
        // that list changes.
        gridAdapter = new GridAdapter(getActivity(),((AppController) getActivity().getApplication()).getOffersList(updateCallback));
        gridView.setAdapter(gridAdapter);
        addItemContainer = rootView.findViewById(R.id.add_item_container);
        createOrderContainer = rootView.findViewById(R.id.create_order_container);
        postPurchaseOrder = (ButtonFloat)rootView.findViewById(R.id.check_out_button);
        checkOutText = (TextView) rootView.findViewById(R.id.check_out_text);
        flipperMain = (ViewFlipper) rootView.findViewById(R.id.flipper_header);
        // The height is written into the live params object without calling setLayoutParams.
        // setOrderUI then reads this 150dp value as bannerHeight when it sizes the grid.
        ViewGroup.LayoutParams params= flipperMain.getLayoutParams();
        final float scale =getResources().getDisplayMetrics().density;
        params.height=(int)(150* scale + 0.5f);
        // Empties the first order_place field found in this fragment's view tree.
        clearPlaceText=(ImageView)rootView.findViewById(R.id.clear_place_field_button);
        clearPlaceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)rootView.findViewById(R.id.order_place)).setText("");
            }
        });
        // Each touch event goes to a GestureDetector built for that event with
        // CustomGestureDetector. The detector's return value tells the flipper whether the event
        // was consumed.
        flipperMain.setOnTouchListener(new View.OnTouchListener() {
                @Override
            public boolean onTouch(View v, MotionEvent event) {
                GestureDetector gestureDetector = new GestureDetector(getActivity(), new CustomGestureDetector());
                return gestureDetector.onTouchEvent(event);
            }
        });
        slide_in_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
        slide_in_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);

        // The order adapter calls dataChanged after rows change, which shows checkout when items
        // remain and hides it when none do. remove deletes by position from the shared application
        // list, so adapter positions must match list indices.
        DataChangedCallBack orderDataChanged = new DataChangedCallBack() {
            @Override
            public void dataChanged() {
                if(orderListAdapter != null && orderListAdapter.getCount() > 0) {
                    toggleCheckOutVisibility(View.VISIBLE);
                } else {
                    toggleCheckOutVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void remove(int position) {
                ((AppController) (getActivity().
                        getApplication())).getOrderList().remove(position);
            }
        };
        // Uses the application context and the same order list that the add, edit and posting code
        // changes, so notifyDataSetChanged is enough to show their edits.
        orderListAdapter = new OrderListAdapter
                (getActivity().getApplicationContext(),
                        ((AppController) (getActivity().
                                getApplication())).getOrderList(),true,orderDataChanged);

        addressListAdapter = new AddressListAdapter
                (getActivity().getApplicationContext(),
                        ((AppController) (getActivity().
                                getApplication())).getAddressList());
        orderListView = (ListView) rootView.findViewById(R.id.order_list);
        orderListView.setAdapter(orderListAdapter);
        // Tapping a row opens the edit dialog filled from that item. A valid positive press
        // replaces the item at the same position instead of appending.
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                LayoutInflater layoutInflater = LayoutInflater
                        .from(getActivity());
                View addOrderDialogView = layoutInflater.inflate(R.layout.add_order_dialog_view, null);
                final OrderItem clickedOrder = orderListAdapter.getItem(position);
                final View orderDescDialog = addOrderDialogView.findViewById(R.id.order_desc);
                ((AutoCompleteTextView)orderDescDialog).setText(clickedOrder. getName());
                ((EditText)addOrderDialogView.findViewById(R.id.order_quantity)).setText(clickedOrder.getQuantity());
                ((EditText)addOrderDialogView.findViewById(R.id.order_place)).setText(clickedOrder.getPlace());

                // autoDismiss is off so a failed check keeps the dialog and its text open; only a
                // successful edit or the negative button closes it.
                final MaterialDialog.Builder mDialog = new MaterialDialog.Builder(getActivity());
                mDialog
                        .customView(addOrderDialogView, true)
                        .positiveText(R.string.order_edit_dialog_positive)
                        .negativeText(R.string.order_edit_dialog_negative)
                        .autoDismiss(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(final MaterialDialog dialog) {
                                super.onPositive(dialog);
                                String desc = ""+((AutoCompleteTextView)dialog.findViewById(R.id.order_desc)).getText().toString();
                                String quantity = ""+((EditText)dialog.findViewById(R.id.order_quantity)).getText().toString();
                                String place = ""+((EditText)dialog.findViewById(R.id.order_place)).getText().toString();
                                final String fDesc = desc.trim();
                                final String fQuantity = quantity.trim();
                                final String fPlace = place.trim();
                                FragmentActivity activity = getActivity();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Check order: a description under 3 characters fails if
                                        // anything was typed, and an empty description with empty
                                        // quantity is "Empty order". For example, desc "ab" with
                                        // qty "" fails as too short, desc "" with qty "5" also
                                        // fails as too short, and desc "Milk" with qty "" is
                                        // accepted. Place is never checked.
                                        if(fDesc.length() < 3 && fDesc.length()+fQuantity.length() > 0) {
                                            displayMessage(getActivity(),"Order description too short");
                                        } else if(fDesc.length()+fQuantity.length() > 0) {
                                            ((AppController) (getActivity().
                                                    getApplication())).getOrderList().set(position,new OrderItem(fDesc, fQuantity, fPlace));
                                            orderListAdapter.notifyDataSetChanged();
                                            displayMessage(getActivity(), "Item Edited");
                                            dialog.dismiss();
                                        } else {
                                            displayMessage(getActivity(), "Empty order");
                                        }
                                    }
                                });

                            }
                            @Override
                            public void onNegative(MaterialDialog dialog){
                                super.onNegative(dialog);
                                dialog.dismiss();
                            }
                        })



                ;
                mDialog.show();
                orderListAdapter.notifyDataSetChanged();
            }
        });
        network_progress_bar = (ProgressBarIndeterminate)rootView.findViewById(R.id.network_progress_bar);


        // Disables the button at once so repeated taps cannot start more postings. Every path
        // turns it back on: an empty list, dismissing the picker without a choice, the add-address
        // path, or the reply and error handlers in initiateOrderPosting.
        postPurchaseOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postPurchaseOrder.setEnabled(false);
                if(orderListAdapter.getCount() < 1 ){
                    displayMessage(getActivity(),"Place your order");
                    postPurchaseOrder.setEnabled(true);
                }
                else{
                    //if any address is present show pick address dialog
                    //else show add address dialog
                    selectedAddress = null;
                    // The else-if below tests the exact opposite condition, so exactly one of the
                    // two branches runs.
                    if(addressListAdapter != null && addressListAdapter.getCount() >=1) {
                        //get number of addresses, set them in list dialog
                        List<String> titles = new ArrayList<>();
                        // Titles are gathered in adapter order, so the dialog's `which` index maps
                        // straight back to addressListAdapter.getItem(which).
                        for(int i=0; i< addressListAdapter.getCount(); i++)
                            titles.add(addressListAdapter.getItem(i).getTitle());
                        String[] titlesList = titles.toArray(new String[titles.size()]);
                        new  MaterialDialog.Builder(getActivity())
                                .title(R.string.pick_address)
                                .items(titlesList)
                                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        // Only a real row index stores the address and starts
                                        // posting; the button then stays disabled until the reply
                                        // arrives.
                                        if(which != -1){
                                            selectedAddress = addressListAdapter.getItem(which);
                                            initiateOrderPosting();
                                        }
                                        return true;
                                    }
                                })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // With an address picked, the order's reply enables it again.
                                if (selectedAddress == null)
                                    postPurchaseOrder.setEnabled(true);
                            }
                        })
                                .negativeText("Edit Order")
                                .positiveText(R.string.pick_address_dialog_positive)
                                .show();
                    }
                    else if(addressListAdapter == null || addressListAdapter.getCount() < 1){

                        // Both branches only log the adapter and list sizes for diagnosis.
                        if (addressListAdapter == null){
                            Log.v(TAG,"addressListAdapter empty "+ ((AppController) (getActivity().
                                getApplication())).getAddressList().size());
                        }else {
                            Log.v(TAG,addressListAdapter.getCount() +"addressListAdapter "+ ((AppController) (getActivity().
                                    getApplication())).getAddressList().size());

                        }
                        // Passing true makes the dialog post the order once the new address is
                        // saved. The button is re-enabled right away because this path does not
                        // track the dialog's outcome.
                        addAddressDialog(true);
                        postPurchaseOrder.setEnabled(true);
                    }
                }

            }

        });
        // The listener only forwards to createOrderOnClick; it also defines its own dialog-based
        // add-item helper.
        createOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrderOnClick();
            }

            // Opens the add-order form in a dialog. On positive it applies the same checks as the
            // edit dialog, appends a new item to the shared list and shows checkout.
            private void addOrderByDialog() {
                MaterialDialog.Builder mDialog = new MaterialDialog.Builder(getActivity());
                mDialog
                        .customView(R.layout.add_order_dialog_view, true)
                        .positiveText(R.string.place_order_dialog_positive)
                        .negativeText(R.string.place_order_dialog_negative)
                        .autoDismiss(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(final MaterialDialog dialog) {
                                super.onPositive(dialog);
                                Log.e("Call Back", " on positive ");
                                View descTextView = dialog.findViewById(R.id.order_desc);
                                String desc = ""+((EditText)descTextView).getText().toString();
                                String quantity = ""+((EditText)dialog.findViewById(R.id.order_quantity)).getText().toString();
                                String place = ""+((EditText)dialog.findViewById(R.id.order_place)).getText().toString();
                                // The badge shows the number the next item would get; with 3 items
                                // in the list it draws "4".
                                int itemCount = orderListAdapter.getCount() + 1;
                                ((ImageView)dialog.findViewById(R.id.order_count)).setImageDrawable(getCharDrawable("" + itemCount));
                                // This listener forces the keyboard only while the flipper is
                                // animating, the opposite of the one in setOrderUI.
                                descTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if(hasFocus && FLIPPER_ANIMATING) {
                                            Log.e("keyboard","keyboard 2");
                                            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                                        }
                                    }
                                });
                                final String fDesc = desc.trim();
                                final String fQuantity = quantity.trim();
                                final String fPlace = place.trim();
                                FragmentActivity activity = getActivity();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(fDesc.length() < 3 && fDesc.length()+fQuantity.length() > 0) {
                                            displayMessage(getActivity(), "Order description too short");
                                        } else if(fDesc.length()+fQuantity.length() > 0) {
                                            ((AppController) (getActivity().
                                                    getApplication())).getOrderList().add(new OrderItem(fDesc, fQuantity, fPlace));
                                            orderListAdapter.notifyDataSetChanged();
                                            if(orderListAdapter.getCount() > 0){
                                                toggleCheckOutVisibility(View.VISIBLE);
                                            }
                                            displayMessage(getActivity(), "Item Added");
                                            dialog.dismiss();
                                        } else {
                                            displayMessage(getActivity(), "Empty order");
                                        }
                                    }
                                });
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog){
                                super.onNegative(dialog);
                                dialog.dismiss();
                            }
                        });
                mDialog.show();
                orderListAdapter.notifyDataSetChanged();
            }
        });
        // Opens a dialog with the tapped offer's title and description. The banner image is hidden
        // when the offer has no bitmap.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Offer offer = (Offer) gridView.getItemAtPosition(position);
                MaterialDialog.Builder mDialog = new MaterialDialog.Builder(getActivity());
                View offerDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.offer_dialog, null);
                ((TextView)offerDialogView.findViewById(R.id.offer_details)).setText(offer.description);
                if(offer.getIconBitmap() != null) {
                    ((ImageView)offerDialogView.findViewById(R.id.offer_banner)).setImageBitmap(offer.getIconBitmap());
                } else {
                    ((ImageView)offerDialogView.findViewById(R.id.offer_banner)).setVisibility(View.GONE);
                }
                mDialog
                        .title(offer.title)
                        .customView(offerDialogView, true)
                        .autoDismiss(true)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog){
                                super.onNegative(dialog);
                                dialog.dismiss();
                            }
                        });
                mDialog.show();
            }
        });
        // Must come after the adapters and listeners above; it also reads flipperMain's height set
        // earlier in this method.
        setOrderUI(rootView);
        return rootView;
    }

    /**
     * Moves the header to the add-item form, hides the launch controls, marks ADDING_ITEM and
     * grows the header to 200dp. At density 3.0, 200*3 + 0.5 = 600.5, which truncates to 600
     * pixels.
     */
    private void createOrderOnClick() {
        flipperMain.setInAnimation(slide_in_right);
        flipperMain.setOutAnimation(slide_out_left);
        // The listener is attached to the slide_in_right Animation object, so it runs whenever
        // that object plays as an in-animation.
        flipperMain.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                FLIPPER_ANIMATING = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("orderin","animation end"+flipperMain.getDisplayedChild());
                // After setDisplayedChild(1) the current view is the add-item form, so this finds
                // the form's description field.
                View descTextView = flipperMain.getCurrentView().findViewById(R.id.order_desc);
                inputMethodManager.showSoftInput(descTextView, InputMethodManager.SHOW_IMPLICIT);
                // The flag is cleared before requestFocus so that setOrderUI's focus listener,
                // which only acts when the flag is false, also forces the keyboard.
                FLIPPER_ANIMATING = false;
                descTextView.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        createOrderContainer.setVisibility(View.INVISIBLE);

        // Set before the flip starts so that focus changes during the animation do not trigger
        // setOrderUI's keyboard forcing.
        FLIPPER_ANIMATING = true;
        flipperMain.setDisplayedChild(1);
        parent_layout.setBackgroundResource(R.color.white_bgColor);
        // Checkout is hidden only when there are no items; otherwise its current state is left
        // unchanged.
        if(orderListAdapter == null || orderListAdapter.getCount() < 1){
            toggleCheckOutVisibility(View.INVISIBLE);
        }
        addItemContainer.setVisibility(View.VISIBLE);
        CURRENT_STATE = STATE.ADDING_ITEM;
        ViewGroup.LayoutParams params= flipperMain.getLayoutParams();
        final float scale =getResources().getDisplayMetrics().density;
        params.height=(int)(200* scale + 0.5f);
        flipperMain.setLayoutParams(params);
    }

    /**
     * Sizes the offers grid to fill the screen below the header, then sets up the add-item form in
     * flipper child 1: suggestions, focus order, the item number badge, keyboard-driven header
     * resizing and the add button.
     */
    private void setOrderUI(View rootView){

        // Example at density 3.0 with heightPixels 1920: bannerHeight 450 and statusBarHeight 60
        // (20*3 + 0.5 truncated) give 1920 - 60 - 450 = 1410, and subtracting 50 gives a grid
        // height of 1360.
        int bannerHeight =flipperMain.getLayoutParams().height;
        final float scale =getResources().getDisplayMetrics().density;
        int statusBarHeight = (int)(20* scale + 0.5f);
        int imageResolution = getResources().getDisplayMetrics().heightPixels - statusBarHeight - bannerHeight;
        imageResolution = imageResolution - 50;
        Log.e("resolution", "imageResolution " + imageResolution);
        ViewGroup.LayoutParams lP = rootView.findViewById(R.id.tiles_grid).getLayoutParams();
        lP.height = imageResolution;
        rootView.findViewById(R.id.tiles_grid).setLayoutParams(lP);
        final View addItemViewScreen = flipperMain.getChildAt(1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_dropdown_item_suggestion, ITEMS_LIST);
        ((AutoCompleteTextView)addItemViewScreen.findViewById(R.id.order_desc)).setAdapter(adapter);
        // Runs on every layout pass of the form. It infers whether the soft keyboard is up from
        // the visible window frame and resizes the header, the action bar and full-screen mode to
        // match.
        addItemViewScreen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skipped when the fragment is detached or the launch screen is showing, so
                // resizing only happens on the form.
                if(!PlaceOrderFragment.this.isAdded())
                    return ;
                if(flipperMain.getDisplayedChild() == 0)
                    return;
                Rect r = new Rect();
                addItemViewScreen.getWindowVisibleDisplayFrame(r);
                int screenHeight = addItemViewScreen.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                Log.d("Keyboard Size", "Size: " + keypadHeight);
                ViewGroup.LayoutParams params = flipperMain.getLayoutParams();
                // Equals the visible frame height; the keyboard branch sizes the header from it.
                int orderPageSize = screenHeight - keypadHeight;
                // 101 pixels separates a hidden keyboard (only a status bar or similar inset) from
                // a shown one.
                if (keypadHeight < 101) {
                    // keyboard is hidden
                    if (FLAG==1)
                        return;
                    Log.e("Test", " flag " + FLAG);
                    // Hidden keyboard: the header returns to 220dp, the action bar is shown again
                    // and full-screen mode is cleared.
                    params.height = (int)(220* scale + 0.5f);
                    // Any exception, such as a missing activity or action bar, is ignored. FLAG is
                    // then left unchanged, so the next layout pass tries again.
                    try {
                        if(!((MainActivity) getActivity()).getSupportActionBar().isShowing()){
                            ((MainActivity) getActivity()).getSupportActionBar().show();
                        }
                        FLAG=1;
                        if(getActivity() != null) {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }catch (Exception ex){

                    }
                }
                else {
                    // keyboard is shown
                    if (FLAG==0)
                        return;
                    Log.e("Test", " flag 2 "+FLAG);
                    // Shown keyboard: the header fills the visible frame minus 56dp. For example,
                    // a visible height of 940 at density 3.0 gives 940 - 168 = 772.
                    params.height = orderPageSize - (int)(56* scale + 0.5f);
                    try {
                        if(((MainActivity) getActivity()).getSupportActionBar().isShowing()){
                            ((MainActivity) getActivity()).getSupportActionBar().hide();
                        }
                        // FLAG becomes 0 only if the action bar calls did not throw. The
                        // full-screen flag below is set either way.
                        FLAG=0;
                    }catch (Exception ex){

                    }
                    if(getActivity() != null) {
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
                // Applied in both branches; the early returns above skip it when the keyboard
                // state is unchanged.
                flipperMain.setLayoutParams(params);
            }
        });
        final EditText placeTextView = (EditText)addItemViewScreen.findViewById(R.id.order_place);
        final View descTextView = addItemViewScreen.findViewById(R.id.order_desc);
        // The keyboard's next action moves from description to quantity and then to place.
        descTextView.setNextFocusForwardId(R.id.order_quantity);
        final EditText orderQuantityTextView = (EditText)addItemViewScreen.findViewById(R.id.order_quantity);
        orderQuantityTextView.setNextFocusForwardId(R.id.order_place);
        orderQuantityTextView.setText("");
        // The badge shows the list size plus one, the number of the item about to be entered.
        int itemCount = ((AppController) (getActivity().
                getApplication())).getOrderList().size() + 1;
        ((ImageView)addItemViewScreen.findViewById(R.id.order_count)).setImageDrawable(getCharDrawable("" + itemCount));
        // Forces the keyboard when the description gains focus outside the flip animation. During
        // the animation, createOrderOnClick's animation listener handles the keyboard instead.
        descTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && !FLIPPER_ANIMATING) {
                    Log.e("keyboard","keyboard 1 "+FLIPPER_ANIMATING);
                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        placeTextView.setText("");
        placeTextView.setImeActionLabel("Add Order", EditorInfo.IME_ACTION_DONE);
        // Only logs; returning false leaves the key to normal handling.
        placeTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.e("onEditorAction",event.getKeyCode()+" onEditorAction "+keyCode);
                return false;
            }
        });
        // The Done action on the place field runs the add button, so keyboard submission goes
        // through the same checks.
        placeTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addItem.performClick();
                    return true;
                }
                return false;
            }
        });
        // Uses the same checks as the edit dialog. On success it appends to the shared list,
        // clears description and quantity but keeps place, so consecutive items reuse the same
        // place. It then bumps the badge and refocuses the description for the next entry.
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AutoCompleteTextView descTextView = (AutoCompleteTextView) addItemViewScreen.findViewById(R.id.order_desc);
                String desc = "" + descTextView.getText().toString();
                final EditText orderQuantityTextView = (EditText) addItemViewScreen.findViewById(R.id.order_quantity);
                String quantity = "" + orderQuantityTextView.getText().toString();
                EditText orderPlaceTextView = (EditText) addItemViewScreen.findViewById(R.id.order_place);
                final String place = "" + orderPlaceTextView.getText().toString();
                final String fDesc = desc.trim();
                final String fQuantity = quantity.trim();
                final String fPlace = place.trim();
                FragmentActivity activity = getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(fDesc.length() < 3 && fDesc.length()+fQuantity.length() > 0) {
                            displayMessage(getActivity(), "Order description too short");
                        } else if(fDesc.length()+fQuantity.length() > 0) {
                            ((AppController) (getActivity().
                                    getApplication())).getOrderList().add(new OrderItem(fDesc, fQuantity, fPlace));
                            orderListAdapter.notifyDataSetChanged();
                            if(orderListAdapter.getCount() > 0){
                                toggleCheckOutVisibility(View.VISIBLE);
                            }
                            displayMessage(getActivity(), "Item Added");
                            descTextView.setText("");
                            orderQuantityTextView.setText("");
                            int itemCount = ((AppController) (getActivity().
                                    getApplication())).getOrderList().size() + 1;
                            ((ImageView) addItemViewScreen.findViewById(R.id.order_count)).setImageDrawable(getCharDrawable("" + itemCount));
                            descTextView.requestFocus();
                        } else {
                            displayMessage(getActivity(), "Empty order");
                        }
                    }
                });
            }
        });

    }

    /**
     * Shows the progress bar, builds the reply listener and hands it to postNewOrder. Each outcome
     * (success, server failure, malformed reply, network error) ends by hiding the progress bar
     * and re-enabling checkout.
     */
    private void initiateOrderPosting() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                network_progress_bar.setVisibility(View.VISIBLE);
            }
        });
        PostCommentResponseListener postDataResponseListener = new PostCommentResponseListener() {
            @Override
            public void requestStarted() {

            }

            @Override
            public void requestCompleted(String response) {
                // postNewOrder's onResponse starts the same sync intent after this method returns,
                // so each reply starts the service twice.
                Log.d(TAG, "response " + response);
                //schedule a sync now
                Intent networkServiceIntent = new Intent(Constants.ACTION_SYNC_DATA,
                        null, mContext, NetworkService.class);
                mContext.startService(networkServiceIntent);
                try {
                    // Gson fills the fields by name from the reply JSON. A reply without isSuccess
                    // leaves it false and is treated as a failure, with errorMessage possibly
                    // null.
                    OrderReply oR = new Gson().fromJson(response, OrderReply.class);
                    if (oR.isSuccess) {
                        //Do order success stuff
                        displayMessage(getActivity(), "Order placed");
                        displayOrderPlacedDialog();
                        // the next item is the first again
                        ((ImageView) flipperMain.getChildAt(1).findViewById(R.id.order_count)).setImageDrawable(getCharDrawable("1"));

                        // clear out the orders
                        mApplication.resetOrderList();
                        DataChangedCallBack orderDataChanged = new DataChangedCallBack() {
                            @Override
                            public void dataChanged() {
                                if(orderListAdapter != null && orderListAdapter.getCount() > 0) {
                                    toggleCheckOutVisibility(View.VISIBLE);
                                } else {
                                    toggleCheckOutVisibility(View.INVISIBLE);
                                }
                            }
                            @Override
                            public void remove(int position) {
                                mApplication.getOrderList().remove(position);
                            }
                        };
                        orderListAdapter = new OrderListAdapter
                                (mContext,
                                        mApplication.getOrderList(),true,orderDataChanged);
                        orderListView.setAdapter(orderListAdapter);
                        orderListAdapter.notifyDataSetChanged();
                        // Cleared so the next checkout starts with no address chosen.
                        selectedAddress = null;
                    } else {
                        displayMessage(getActivity(), "Order failed " + oR.errorMessage);
                    }
                } catch(JsonSyntaxException ex){
                    displayMessage(getActivity(),"Order failed 362:code");
                }
                // Runs after success, server failure or a parse error, so the button is usable
                // again in each case.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        network_progress_bar.setVisibility(View.INVISIBLE);
                        postPurchaseOrder.setEnabled(true);
                    }
                });
            }
            @Override
            public void requestEndedWithError(VolleyError error) {
                // Do error stuff
                displayMessage(getActivity(), "Failed to place order " + ErrorMessage.get(error));
                Log.d(TAG," "+ new Gson().toJson(error));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        network_progress_bar.setVisibility(View.INVISIBLE);
                        postPurchaseOrder.setEnabled(true);
                    }
                });
            }

            // Field names must match the reply's JSON keys for Gson to fill them.
            class OrderReply {
                String errorMessage;
                boolean isSuccess;
            }
        };
        postNewOrder(postDataResponseListener);
    }

    /**
     * autoDismiss is on, so the dialog would close on "Done" even without the dismiss call in
     * onPositive.
     */
    private void displayOrderPlacedDialog () {
        MaterialDialog.Builder mDialog = new MaterialDialog.Builder(getActivity());
        mDialog.title("Success")
                .customView(R.layout.order_successful,true)
                .autoDismiss(true)
                .positiveText("Done")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        super.onPositive(dialog);
                    }
                });
        mDialog.show();
    }

    /**
     * Posts the snackbar to the UI thread, so callers on Volley, executor or worker threads can
     * use it. The activity must be non-null when this is called.
     */
    private void displayMessage(final FragmentActivity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SnackbarManager.show(Snackbar.with(activity)
                        .position(Snackbar.SnackbarPosition.TOP)
                        .text(message));
            }
        });
    }



    /**
     * On positive, accepts the entry if title or text is non-empty (title "Home" with empty text
     * passes). It appends the address, saves the whole address list as JSON under "addresses" in
     * PREF_FILE, and optionally posts the order. The dialog stays open on "Empty Address" because
     * autoDismiss is off.
     */
    private void addAddressDialog(final boolean placeOrderAfter) {
        MaterialDialog.Builder mDialog = new MaterialDialog.Builder(getActivity());
        mDialog
                .title("Address")
                .customView(R.layout.add_address_dialog_view, true)
                .positiveText(R.string.place_order_dialog_title)
                .negativeText("Cancel Order")
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Log.e("Call Back", " on positive ");
                        View addressTitleTextView = dialog.findViewById(R.id.address_title);
                        String addressTitle = ""+((EditText)addressTitleTextView).getText().toString();
                        String addressText = ""+((EditText)dialog.findViewById(R.id.address_text)).getText().toString();
                        final String fAddressTitle = addressTitle.trim();
                        final String fAddressText = addressText.trim();
                        FragmentActivity activity = getActivity();
                        // Installed only when positive is pressed, so it affects focus changes
                        // after that press.
                        addressTitleTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if(hasFocus) {
                                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                                }
                            }
                        });
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(fAddressTitle.length() + fAddressText.length() > 0) {
                                    Log.d(TAG, fAddressText + " " + fAddressTitle);
                                    ((AppController) (getActivity().
                                            getApplication())).getAddressList().add(new AddressSchema(fAddressTitle, fAddressText));
                                    addressListAdapter.notifyDataSetChanged();
                                    displayMessage(getActivity(), "Address Added");
                                    dialog.dismiss();

                                    // Serialised here, on the thread that changes the list; the
                                    // writes run one at a time in the order of the changes.
                                    final String addresses = new Gson().toJson(mApplication.getAddressList());
                                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the serial executor thread and uses the
                                            // application context, so it does not need the
                                            // activity.
                                            SharedPreferences sp = mContext.getSharedPreferences("PREF_FILE",
                                                    Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sp.edit();
                                            try {
                                                if (sp.contains("addresses")) {
                                                    editor.remove("addresses");
                                                }
                                            } catch (Exception e) {

                                            }
                                            editor.putString("addresses", addresses);
                                            // commit writes synchronously, which is acceptable
                                            // here because this runs off the UI thread.
                                            editor.commit();
                                            // The value is read back only for logging.
                                            String json = sp.getString("addresses", null);
                                            Log.d("Addresses", "json " + json);
                                            // In the only call with true, the list was empty
                                            // beforehand, so item 0 is the address just added.
                                            // initiateOrderPosting routes its UI changes through
                                            // runOnUiThread, so it can run from this thread.
                                            if(placeOrderAfter){
                                                selectedAddress=addressListAdapter.getItem(0);
                                                initiateOrderPosting();
                                            }
                                        }
                                    });
                                } else {
                                    displayMessage(getActivity(), "Empty Address");
                                }
                            }
                        });
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog){
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
        ;
        mDialog.show();
        // Notifies the address adapter; the dialog's own add path notifies again after each
        // insert.
        addressListAdapter.notifyDataSetChanged();
    }

    /**
     * The host must be MainActivity: it is told which side-menu section is active. mContext and
     * mApplication are captured here for use by later callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity)
                .onSectionAttached(Constants.CUSTOMER_SIDE_MENU.PLACE_ORDER);
        mContext = getActivity().getApplicationContext();
        mApplication = ((AppController) (getActivity().getApplication()));
    }
    /**
     * FLAG is reset so the next layout pass starts from the hidden-keyboard state. The action bar
     * is shown in case the keyboard branch hid it.
     */
    @Override
    public void onDetach(){
        super.onDetach();
        FLAG = 1;
        ((MainActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Adds nothing to the saved state, so the flipper position and CURRENT_STATE are not restored
     * after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts a thread that builds a Volley POST and adds it to the application's request queue.
     * The body is built in getBody when Volley sends the request, so the order list and
     * selectedAddress are read at send time.
     */
    public void postNewOrder (final PostCommentResponseListener mPostCommentResponse) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mPostCommentResponse.requestStarted();
                    // The server base comes from the hostname string resource; orders go to its
                    // /order path.
                    String request_url = getString(R.string.hostname) + "/order";
                    StringRequest sr = new StringRequest(Request.Method.POST,
                            request_url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    mPostCommentResponse.requestCompleted(response);
                                    Intent networkServiceIntent = new Intent(Constants.ACTION_SYNC_DATA,
                                            null, mContext, NetworkService.class);
                                    mContext.startService(networkServiceIntent);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mPostCommentResponse.requestEndedWithError(error);
                        }
                    }
                    ) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/json");
                            return params;
                        }

                        @Override
                        protected Response<String> parseNetworkResponse(NetworkResponse response) {
                            // Passes through unchanged; the response string is parsed later in the
                            // reply listener.
                            return super.parseNetworkResponse(response);
                        }

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            AppController application = ((AppController) (getActivity().
                                    getApplication()));
                            OrderData od = new OrderData();
                            // Credentials come from the application's current user, which must be
                            // set or these calls fail while the body is built.
                            od.username = application.getCurrentUser().getUsername();
                            od.password = application.getCurrentUser().getPassword();
                            // Copies the list into an array so the body reflects the items present
                            // when Volley requests it.
                            od.items = (application.getOrderList()).
                                    toArray(new OrderItem[application.getOrderList().size()]);
                            od.address = selectedAddress;
                            String orderData = new Gson().toJson(od);
                            Log.d(TAG, "orderData items " + od.items.length);
                            // Converts the JSON text to bytes using the platform default charset.
                            return orderData.getBytes();
                        }

                        // Gson serialises these fields as the JSON keys address, items, password
                        // and username.
                        class OrderData {
                            public AddressSchema address;
                            public OrderItem[] items;
                            public String password;
                            public String username;
                        }
                    };
                    // Zero retries means a timed-out POST is not resent, so the order is sent at
                    // most once per tap.
                    sr.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    ((AppController) (getActivity().
                            getApplication())).addToRequestQueue(sr);
                }
            }).start();
        } catch (Exception e) {

        }
    }

    /**
     * Re-syncs the checkout controls with the list on each resume, covering changes made while the
     * fragment was paused.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (orderListAdapter != null&&orderListAdapter.getCount() > 0) {
            toggleCheckOutVisibility(View.VISIBLE);
        } else {
            toggleCheckOutVisibility(View.INVISIBLE);
        }
    }

    /**
     * Decides which controls show. VISIBLE with items shows the order list and checkout and hides
     * the grid. VISIBLE with no items hides the list and checkout and shows the grid only on the
     * launch screen. INVISIBLE hides the list and checkout, with the grid again shown only on the
     * launch screen.
     */
    private void toggleCheckOutVisibility(final int visibility) {
        Log.e("getDisplayedChild()", " "+flipperMain.getDisplayedChild());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visibility == View.VISIBLE) {
                        if (orderListAdapter == null || orderListAdapter.getCount() < 1) {
                                postPurchaseOrder.setVisibility(View.INVISIBLE);
                                checkOutText.setVisibility(View.INVISIBLE);
                            // The grid belongs to the launch screen; on the add-item form it stays
                            // hidden.
                            if (flipperMain.getDisplayedChild() == 0)
                                gridScrollView.setVisibility(View.VISIBLE);
                            else
                                gridScrollView.setVisibility(View.INVISIBLE);
                            orderListView.setVisibility(View.INVISIBLE);
                            return;
                        }
                        orderListView.setVisibility(View.VISIBLE);
                        gridScrollView.setVisibility(View.INVISIBLE);
                    } else {
                        orderListView.setVisibility(View.INVISIBLE);
                        if (flipperMain.getDisplayedChild() == 0)
                            gridScrollView.setVisibility(View.VISIBLE);
                        else
                            gridScrollView.setVisibility(View.INVISIBLE);
                    }
                    postPurchaseOrder.setVisibility(visibility);
                    checkOutText.setVisibility(visibility);
                }
            });
    }

    /**
     * Simulates a tap on the create-order button, so its click handler runs as if the user had
     * pressed it.
     */
    public void createOrder(View v) {
        createOrder.performClick();
    }

    /**
     * Builds the numbered badge drawable with a fixed colour; the order_count images throughout
     * use it.
     */
    public CharacterDrawable getCharDrawable(String text) {
        return new CharacterDrawable(text,0xFF805781);
    }
    /**
     * Maps a horizontal fling to flipper navigation: a leftward swipe (start x greater than end x)
     * shows the next child, a rightward swipe shows the previous one, and equal x changes nothing.
     */
    class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            Log.e("gesture detect","fling capture");
            if(e1.getX()>e2.getX()){
                flipperMain.showNext();
            }
            if(e1.getX()<e2.getX()){
                flipperMain.showPrevious();
            }

            // Returns the base class result, which leaves the event unconsumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
