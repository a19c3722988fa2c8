package com.draderia.makemp3cut.listener;

public interface ResponseCallback {
    /**
     * Receives the body of a successful HTTP response as a plain string.
     */
    void onResponse(String response);
}
