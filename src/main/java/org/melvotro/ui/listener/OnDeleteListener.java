/*
 * Result of a delete keyed by position; success also passes a View, and failure passes the HTTP
 * error.
 */
package org.melvotro.ui.listener;

import android.view.View;

import io.ganguo.library.core.http.response.HttpError;

public interface OnDeleteListener {

    void deleteOnSuccess(View view, int position);

    void deleteOnFailure(int position, HttpError error);

}
