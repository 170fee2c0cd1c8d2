package org.melvotro.dto;

import java.util.List;

import org.melvotro.entity.TechnicalArticleInfo;

/**
 * A page of articles; total is the user's share count on a user's page.
 */
public class TechnicalArticleDTO {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<TechnicalArticleInfo> articles;
        private String total;

        public List<TechnicalArticleInfo> getArticles() {
            return articles;
        }

        public String getTotal() {
            return total;
        }
    }
}
