/*
 * Nests the three counts in an inner Data. Only Data has setters, so counts can be changed in
 * place after getData(). The Data object itself cannot be replaced through this class. Values are
 * strings, so callers must parse them before doing any arithmetic.
 */
package org.melvotro.dto;

/**
 * Unread notification counts, as numeric strings.
 */
public class NotificationNumDTO {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String system;
        private String like;
        private String comment;

        public String getSystem() {
            return system;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public String getLike() {
            return like;
        }

        public void setLike(String like) {
            this.like = like;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }
}
