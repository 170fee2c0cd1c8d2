package org.melvotro.ui.listener;

import io.ganguo.library.core.http.response.HttpError;

/**
 * Results of deleting a collection, each reported with its article id.
 */
public interface OnDeleteCollectionListener {

    void deleteCollectionOnSuccess(String articleId);

    void deleteCollectionOnFailure(String articleId, HttpError error);

}
