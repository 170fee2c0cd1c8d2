/*
 * Event carrying one article id, fixed at construction with no setter.
 */
package org.melvotro.ui.event;

import io.ganguo.library.core.event.Event;

public class DeleteArticleEvent implements Event {
    private String articleId;
    public DeleteArticleEvent(String articleId){
        this.articleId = articleId;
    }

    public String getArticleId() {
        return articleId;
    }
}
