package com.draderia.makemp3cut.listener;

public interface ResponseCallback {
    /**
     * Receives the path of the selected file as a plain string.
     */
    void onFileSelected(String filePath);
}
