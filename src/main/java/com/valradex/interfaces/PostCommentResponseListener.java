package com.valradex.interfaces;

import com.android.volley.VolleyError;

/**
 * Told how a request to the server goes.
 */
public interface PostCommentResponseListener {
    public void requestStarted();

    public void requestCompleted(String response);

    public void requestEndedWithError(VolleyError error);
}
