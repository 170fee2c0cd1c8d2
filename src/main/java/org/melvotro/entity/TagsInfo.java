package org.melvotro.entity;

import java.io.Serializable;

/**
 * A tag of an article; travels inside TechnicalArticleInfo in intents.
 */
public class TagsInfo implements Serializable {
    private String tagname;

    public String getTagname() {
        return tagname;
    }
}
