/*
 * Wraps one TechnicalArticleInfo under data; same shape as DailyDataDTO, read through
 * getData().getArticle().
 */
package org.melvotro.dto;

import org.melvotro.entity.TechnicalArticleInfo;

public class PublishDTO {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private TechnicalArticleInfo article;

        public TechnicalArticleInfo getArticle() {
            return article;
        }
    }
}
