/*
 * Wraps a single CommentInfo one level down; read it as getData().getComment(), with null checks.
 */
package org.melvotro.dto;

import org.melvotro.entity.CommentInfo;

public class CommentDTO {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private CommentInfo comment;

        public CommentInfo getComment() {
            return comment;
        }
    }
}
