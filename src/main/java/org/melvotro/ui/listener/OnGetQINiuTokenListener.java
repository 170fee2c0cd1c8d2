/*
 * Success and failure callbacks; success carries an int position, failure an HTTP error.
 */
package org.melvotro.ui.listener;

import io.ganguo.library.core.http.response.HttpError;

public interface OnGetQINiuTokenListener {

    void likedOnSuccess(int position);

    void likedOnFailure(HttpError error);

}
