/*
 * Wraps one article title one level down, read as getData().getTitle().
 */
package org.melvotro.dto;

public class ArticleTitleDTO {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
