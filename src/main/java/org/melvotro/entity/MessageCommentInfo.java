/*
 * Holds one received comment. MessageCommentListAdapter chooses between the comment-prefixed
 * fields and the replyComment-prefixed fields by type. The article-prefixed fields are used to
 * open the article author's profile. articleId, url, title and the counts are copied into a
 * TechnicalArticleInfo when the detail screen opens. Only reply, likes, comments, liked, starred
 * and stars have setters, so only those can change after loading.
 */
package org.melvotro.entity;

public class MessageCommentInfo {
    private String id;
    /**
     * When equal to "reply_comment", the row takes its name, badge, profile target and content
     * from the replyComment fields; any other value, null included, uses the comment fields.
     */
    private String type;
    /**
     * "1" grays the row and hides its reply button; the setter lets a sent reply be marked without
     * reloading the list.
     */
    private String reply;
    /**
     * Becomes the id of the TechnicalArticleInfo sent to the detail screen; id above is not used
     * for that.
     */
    private String articleId;
    private String title;
    private String url;
    /**
     * Count and flag strings are copied as-is into TechnicalArticleInfo, so updates through these
     * setters carry over on the next detail launch.
     */
    private String likes;
    private String comments;
    private String liked;
    private String starred;
    private String stars;
    /**
     * Shown as row content only for non-reply rows; for replies the content is replyComment,
     * prefixed with commentUsername.
     */
    private String comment;
    private String commentId;
    private String commentUsername;
    private String commentAvatar;
    private String commentUserid;
    private String commentIntrod;
    private String commentIdentity;
    /**
     * The adapter picks replyCommentAvatar and replyCommentUserid when they are non-empty, falling
     * back to the comment fields. For example, an empty replyCommentAvatar shows commentAvatar
     * instead.
     */
    private String replyComment;
    private String replyCommentId;
    private String replyCommentUsername;
    private String replyCommentAvatar;
    private String replyCommentUserid;
    private String replyCommentIntrod;
    private String replyCommentIdentity;
    /**
     * These describe the article's author and are opened when the article avatar is tapped,
     * whatever the row's type.
     */
    private String articleAvatar;
    private String articleUsername;
    private String articleUserid;
    private String articleIntrod;
    private String articleIdentity;
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getStarred() {
        return starred;
    }

    public void setStarred(String starred) {
        this.starred = starred;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentUsername() {
        return commentUsername;
    }

    public String getCommentAvatar() {
        return commentAvatar;
    }

    public String getCommentUserid() {
        return commentUserid;
    }

    public String getCommentIntrod() {
        return commentIntrod;
    }

    public String getCommentIdentity() {
        return commentIdentity;
    }

    public String getReplyComment() {
        return replyComment;
    }

    public String getReplyCommentId() {
        return replyCommentId;
    }

    public String getReplyCommentUsername() {
        return replyCommentUsername;
    }

    public String getReplyCommentAvatar() {
        return replyCommentAvatar;
    }

    public String getReplyCommentUserid() {
        return replyCommentUserid;
    }

    public String getReplyCommentIntrod() {
        return replyCommentIntrod;
    }

    public String getReplyCommentIdentity() {
        return replyCommentIdentity;
    }

    public String getArticleAvatar() {
        return articleAvatar;
    }

    public String getArticleUsername() {
        return articleUsername;
    }

    public String getArticleUserid() {
        return articleUserid;
    }

    public String getArticleIntrod() {
        return articleIntrod;
    }

    public String getArticleIdentity() {
        return articleIdentity;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
