/*
 * Outcome of posting a comment: the returned CommentDTO on success, the HTTP error on failure.
 */
package org.melvotro.ui.listener;

import io.ganguo.library.core.http.response.HttpError;

import org.melvotro.dto.CommentDTO;

public interface OnCommentListener {

    void onCommentSuccess(CommentDTO commentDTO);

    void onCommentFailure(HttpError error);

}
