package org.melvotro.ui.listener;

import io.ganguo.library.core.http.response.HttpError;

/**
 * Results of deleting a collection, each reported with its type string.
 */
public interface OnDeleteCollectionListener {

    void deleteCollectionOnSuccess(String type);

    void deleteCollectionOnFailure(String type, HttpError error);

}
