/*
 * Event carrying one TechnicalArticleInfo that can be replaced through the setter, so a held event
 * may later carry a different article. toString embeds the article's own toString and prints null
 * when none is set.
 */
package org.melvotro.ui.event;

import io.ganguo.library.core.event.Event;

import org.melvotro.entity.TechnicalArticleInfo;

public class LikedAndCollectionEvent implements Event {
    private TechnicalArticleInfo technicalArticleInfo;
    public LikedAndCollectionEvent(TechnicalArticleInfo technicalArticleInfo) {
        this.technicalArticleInfo = technicalArticleInfo;
    }

    public TechnicalArticleInfo getTechnicalArticleInfo() {
        return technicalArticleInfo;
    }

    public void setTechnicalArticleInfo(TechnicalArticleInfo technicalArticleInfo) {
        this.technicalArticleInfo = technicalArticleInfo;
    }

    @Override
    public String toString() {
        return "LikedAndCollectionEvent{" +
                "technicalArticleInfo=" + technicalArticleInfo +
                '}';
    }
}
