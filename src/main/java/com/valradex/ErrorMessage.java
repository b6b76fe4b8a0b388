/*
 * Turns a Volley error into a short label by testing its class, falling back to "-O-" for any
 * other or a null error.
 */
package com.valradex;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ErrorMessage {
	public static String get(VolleyError error) {

		// NoConnectionError is a NetworkError subclass in Volley, so it must be tested first to
		// get its own label.
		return error instanceof NoConnectionError ? "No Network"
				: error instanceof NetworkError ? "Network error"
						: error instanceof ServerError ? "Server error"
								: error instanceof AuthFailureError ? "Auth error"
										: error instanceof ParseError ? "Parse error"
												: error instanceof TimeoutError ? "Slow network"
														: "-O-";
	}

}
