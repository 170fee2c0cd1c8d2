/*
 * Wraps a list of SystemMessageInfo under data.notification; both the wrapper and list may be
 * null.
 */
package org.melvotro.dto;

import java.util.List;

import org.melvotro.entity.SystemMessageInfo;

public class SystemMessageDTO {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<SystemMessageInfo> notification;

        public List<SystemMessageInfo> getNotification() {
            return notification;
        }
    }
}
