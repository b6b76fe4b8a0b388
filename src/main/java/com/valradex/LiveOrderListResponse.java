/*
 * Holds an order group list, an error message and a success flag, with no methods.
 */
package com.valradex;

import java.util.ArrayList;

public class LiveOrderListResponse {
    ArrayList<OrderGroup> order_list;
    String errorMessage;
    boolean isSuccess;
}
