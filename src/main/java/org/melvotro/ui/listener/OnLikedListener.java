/*
 * Result of a like request, keyed by list position, with the error on failure.
 */
package org.melvotro.ui.listener;

import io.ganguo.library.core.http.response.HttpError;

public interface OnLikedListener {

    void likedOnSuccess(int position);

    void likedOnFailure(int position, HttpError error);

}
