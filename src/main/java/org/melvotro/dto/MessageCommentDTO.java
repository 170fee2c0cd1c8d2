/*
 * Wraps a list of MessageCommentInfo under data.notification, the list MessageCommentListAdapter
 * renders row by row.
 */
package org.melvotro.dto;

import java.util.List;

import org.melvotro.entity.MessageCommentInfo;

public class MessageCommentDTO {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<MessageCommentInfo> notification;

        public List<MessageCommentInfo> getNotification() {
            return notification;
        }
    }
}
