/*
 * Event carrying one TechnicalArticleInfo. The article is replaceable through the setter, so
 * anyone holding the event may later see a different article.
 */
package org.melvotro.ui.event;

import io.ganguo.library.core.event.Event;

import org.melvotro.entity.TechnicalArticleInfo;

public class PostArticleDataEvent implements Event {
    private TechnicalArticleInfo technicalArticleInfo;
    public PostArticleDataEvent(TechnicalArticleInfo technicalArticleInfo){
        this.technicalArticleInfo = technicalArticleInfo;
    }

    public TechnicalArticleInfo getTechnicalArticleInfo() {
        return technicalArticleInfo;
    }

    public void setTechnicalArticleInfo(TechnicalArticleInfo technicalArticleInfo) {
        this.technicalArticleInfo = technicalArticleInfo;
    }
}
