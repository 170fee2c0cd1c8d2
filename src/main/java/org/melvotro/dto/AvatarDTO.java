/*
 * Wraps one avatar string under data; getData() returns null when unset.
 */
package org.melvotro.dto;

public class AvatarDTO {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
