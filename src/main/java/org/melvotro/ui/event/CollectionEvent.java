/*
 * Event reporting a collected flag. The one-argument constructor leaves articleId null, so
 * receivers must allow a missing id.
 */
package org.melvotro.ui.event;

import io.ganguo.library.core.event.Event;

public class CollectionEvent implements Event {
    private boolean isCollection;
    private String articleId;

    public CollectionEvent(boolean isCollection) {
        this.isCollection = isCollection;
    }

    public CollectionEvent(boolean isCollection,String articleId){
        this.isCollection = isCollection;
        this.articleId = articleId;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public String getArticleId() {
        return articleId;
    }
}
