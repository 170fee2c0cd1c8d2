/*
 * Wraps a list of CommentInfo under data; either level may be null, so callers check both.
 */
package org.melvotro.dto;

import java.util.List;

import org.melvotro.entity.CommentInfo;

public class CommentsDTO {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<CommentInfo> comments;

        public List<CommentInfo> getComments() {
            return comments;
        }
    }
}
