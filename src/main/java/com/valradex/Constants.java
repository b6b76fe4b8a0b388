/*
 * Holds app-wide constants and builds the side-menu labels for the two user types. Each menu enum
 * maps to a string resource ID through an unmodifiable map. The *_DISPLAY enums fix which entries
 * appear and in what order. The list builders turn each display constant into its menu constant by
 * name, look up the resource ID and resolve it through the given Context.
 */
package com.valradex;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Constants {
	public static final String ACTION_SYNC_OFFERS = "com.valradex.action.OFFERS_SYNC";
	public static final String ACTION_SYNC_DATA = "com.valradex.action.DATA_SYNC";
	
	public static final boolean DEBUG = false;
	
	/**
	 * Socket timeout in milliseconds: 30000 is 30 seconds.
	 */
	public static final int MY_SOCKET_TIMEOUT_MS = 30000;
	
	public static final UserAccount.USER_TYPE CURRENT_USER_TYPE = UserAccount.USER_TYPE.CUSTOMER;
	
	public static Map<CUSTOMER_SIDE_MENU, Integer> CUSTOMER_MENU_DISPLAY_STRING_MAP =
	        Collections.unmodifiableMap(new HashMap<CUSTOMER_SIDE_MENU, Integer>() {{
	            put(CUSTOMER_SIDE_MENU.PLACE_ORDER, R.string.title_section1);
	            put(CUSTOMER_SIDE_MENU.ADDRESS_LIST, R.string.title_section2);
	            put(CUSTOMER_SIDE_MENU.TRACK_ORDER, R.string.title_section3);
	            put(CUSTOMER_SIDE_MENU.ORDER_HISTORY, R.string.title_section4);
	            put(CUSTOMER_SIDE_MENU.OFFERS, R.string.title_section5);
	            put(CUSTOMER_SIDE_MENU.USER_PROFILE, R.string.title_section6);
	            put(CUSTOMER_SIDE_MENU.CONTACT_US, R.string.title_section7);
	            put(CUSTOMER_SIDE_MENU.RATE_US, R.string.title_section8);
	            put(CUSTOMER_SIDE_MENU.PRICING, R.string.title_section9);
	            put(CUSTOMER_SIDE_MENU.FAQ, R.string.title_section10);
	        }});
	
/**
 * Same keys and IDs as the menu map above except ADDRESS_LIST, which uses title_address_list for
 * the header instead of title_section2.
 */
public static Map<CUSTOMER_SIDE_MENU, Integer> CUSTOMER_MENU_HEADER_DISPLAY_STRING_MAP =
        Collections.unmodifiableMap(new HashMap<CUSTOMER_SIDE_MENU, Integer>() {{
            put(CUSTOMER_SIDE_MENU.PLACE_ORDER, R.string.title_section1);
            put(CUSTOMER_SIDE_MENU.ADDRESS_LIST, R.string.title_address_list);
            put(CUSTOMER_SIDE_MENU.TRACK_ORDER, R.string.title_section3);
            put(CUSTOMER_SIDE_MENU.ORDER_HISTORY, R.string.title_section4);
            put(CUSTOMER_SIDE_MENU.OFFERS, R.string.title_section5);
            put(CUSTOMER_SIDE_MENU.USER_PROFILE, R.string.title_section6);
            put(CUSTOMER_SIDE_MENU.CONTACT_US, R.string.title_section7);
            put(CUSTOMER_SIDE_MENU.RATE_US, R.string.title_section8);
            put(CUSTOMER_SIDE_MENU.PRICING, R.string.title_section9);
            put(CUSTOMER_SIDE_MENU.FAQ, R.string.title_section10);
        }});
	
	/**
	 * Has exactly one entry per DELIVERY_BOY_SIDE_MENU constant, so every delivery-boy display
	 * constant finds an ID.
	 */
	public static Map<DELIVERY_BOY_SIDE_MENU, Integer> DELIVERY_BOY_MENU_DISPLAY_STRING_MAP =
	        Collections.unmodifiableMap(new HashMap<DELIVERY_BOY_SIDE_MENU, Integer>() {{
	            put(DELIVERY_BOY_SIDE_MENU.CURRENT_ORDER, R.string.title_current_order);
	            put(DELIVERY_BOY_SIDE_MENU.PROFILE, R.string.title_profile);
	            put(DELIVERY_BOY_SIDE_MENU.LIVE_ORDERS, R.string.title_live_orders);
	            put(DELIVERY_BOY_SIDE_MENU.ORDER_HISTORY, R.string.title_order_history);
	            
	        }});

	public static enum CUSTOMER_SIDE_MENU {

		PLACE_ORDER, ADDRESS_LIST, TRACK_ORDER, ORDER_HISTORY, OFFERS,
		USER_PROFILE, CONTACT_US, RATE_US, PRICING ,FAQ
	}
	
	public static enum DELIVERY_BOY_SIDE_MENU {

		CURRENT_ORDER, LIVE_ORDERS, ORDER_HISTORY, PROFILE
	}

	/**
	 * Labels come out in CUSTOMER_SIDE_MENU_DISPLAY order, not CUSTOMER_SIDE_MENU order, so
	 * RATE_US never appears and the result has 9 entries.
	 */
	public static String[] getCustomerSideMenuList(Context pContext) {
		ArrayList<String> retList = new ArrayList<String>();
		for (Constants.CUSTOMER_SIDE_MENU_DISPLAY each : CUSTOMER_SIDE_MENU_DISPLAY
				.values()) {
			// A display constant whose name has no CUSTOMER_SIDE_MENU counterpart makes valueOf
			// throw IllegalArgumentException, and a key missing from the map yields null, which
			// fails when unboxed for getString.
			retList.add(pContext.getString(CUSTOMER_MENU_DISPLAY_STRING_MAP.get(CUSTOMER_SIDE_MENU.valueOf(each.toString()))));
		}
		String[] retArr = new String[retList.size()];
		return retList.toArray(retArr);
	}
	
	public static String[] getDeliveryBoySideMenuList(Context pContext) {
		ArrayList<String> retList = new ArrayList<String>();
		for (Constants.DELIVERY_BOY_SIDE_MENU_DISPLAY each : DELIVERY_BOY_SIDE_MENU_DISPLAY
				.values()) {
			// Same name-based bridge as the customer list; with the display order here the result
			// is current order, live orders, order history, profile.
			retList.add(pContext.getString(DELIVERY_BOY_MENU_DISPLAY_STRING_MAP.get(DELIVERY_BOY_SIDE_MENU.valueOf(each.toString()))));
		}
		String[] retArr = new String[retList.size()];
		return retList.toArray(retArr);
	}

	/**
	 * Adding a constant here needs a same-named CUSTOMER_SIDE_MENU constant and a map entry, or
	 * getCustomerSideMenuList fails.
	 */
	public static enum CUSTOMER_SIDE_MENU_DISPLAY {
		PLACE_ORDER, TRACK_ORDER, OFFERS, ADDRESS_LIST, ORDER_HISTORY, CONTACT_US,FAQ,USER_PROFILE,PRICING
	}
	
	/**
	 * Same order as DELIVERY_BOY_SIDE_MENU, so the delivery-boy menu follows the key enum's order.
	 */
	public static enum DELIVERY_BOY_SIDE_MENU_DISPLAY {
		CURRENT_ORDER, LIVE_ORDERS, ORDER_HISTORY, PROFILE
	}

}
