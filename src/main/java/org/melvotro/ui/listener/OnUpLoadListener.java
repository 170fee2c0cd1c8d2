package org.melvotro.ui.listener;

/**
 * Upload callbacks; success carries the key, failure the message, and onFinish follows either.
 */
public interface OnUpLoadListener {

    void onFinish();

    void onUploadSuccess(String key);

    void onUploadFailure(String message);

}
