/*
 * Wraps a list of LikeNotificationInfo under data.notification; the wrapper has no setters, so its
 * list cannot be replaced here.
 */
package org.melvotro.dto;

import java.util.List;

import org.melvotro.entity.LikeNotificationInfo;

public class LikeNotificationDTO {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<LikeNotificationInfo> notification;

        public List<LikeNotificationInfo> getNotification() {
            return notification;
        }
    }
}
