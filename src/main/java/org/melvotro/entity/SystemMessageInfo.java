/*
 * Holds one system notice as four read-only strings, with no setters at all.
 */
package org.melvotro.entity;

public class SystemMessageInfo {
    private String id;
    private String title;
    private String content;
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
