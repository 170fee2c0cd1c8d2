/*
 * Result of deleting a like, keyed by list position, with the error on failure.
 */
package org.melvotro.ui.listener;

import io.ganguo.library.core.http.response.HttpError;

public interface OnDeleteLikedListener {

    void deleteLikedOnSuccess(int position);

    void deleteLikedOnFailure(int position, HttpError error);

}
