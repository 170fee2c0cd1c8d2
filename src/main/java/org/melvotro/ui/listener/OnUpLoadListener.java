package org.melvotro.ui.listener;

/**
 * Upload callbacks; onFinish takes no type, while success and failure do.
 */
public interface OnUpLoadListener {

    void onFinish();

    void onUpLoadOnSuccess(String type);

    void onUpLoadFailure(String type);

}
