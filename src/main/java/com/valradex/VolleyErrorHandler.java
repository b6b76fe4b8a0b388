/*
 * Turns a Volley error into a short message by testing its class in a fixed order. Any other
 * class, including a null error, falls back to "EM".
 */
package com.valradex;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorHandler {
    public static String getErrorMessage(VolleyError error) {
        String returnMessage = null;
        // In Volley, NoConnectionError is a subclass of NetworkError, so it is tested first and
        // reported as a contact failure rather than as "Network Error".
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            returnMessage = "Unable to contact server";
        } else if (error instanceof AuthFailureError) {
            returnMessage = "Auth Failure";
        } else if (error instanceof ServerError) {
            returnMessage = "Server Error";
        } else if (error instanceof NetworkError) {
            returnMessage = "Network Error";
        } else if (error instanceof ParseError) {
            returnMessage = "Parse Error";
        } else {
            returnMessage = "EM";
        }
        return returnMessage;
    }
}
