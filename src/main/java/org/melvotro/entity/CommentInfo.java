/*
 * Holds one comment: its id, text and time, its author's profile fields, and for a reply the
 * replied-to user. Every field is a string with a getter and no setter, so a CommentInfo is not
 * changed through this class.
 */
package org.melvotro.entity;

public class CommentInfo {
    private String id;
    private String userid;
    private String username;
    private String avatar;
    private String introd;
    private String identity;
    private String content;
    private String createdAt;
    /**
     * Both reply fields are read-only like the rest of the class, so this object can show no reply
     * target unless it already carries one.
     */
    private String replyUserid;
    private String replyUsername;

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntrod() {
        return introd;
    }

    public String getIdentity() {
        return identity;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getReplyUserid() {
        return replyUserid;
    }

    public String getReplyUsername() {
        return replyUsername;
    }
}
