/*
 * Callbacks for collecting an article; success and failure carry its id, and failure also carries
 * the HTTP error.
 */
package org.melvotro.ui.listener;

import io.ganguo.library.core.http.response.HttpError;

public interface OnCollectionListener {

    void collectionOnFinish();

    void collectionOnSuccess(String articleId);

    void collectionOnFailure(String articleId, HttpError error);

}
