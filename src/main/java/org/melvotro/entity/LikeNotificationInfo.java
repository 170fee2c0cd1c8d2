/*
 * Holds one like on an article. It carries the article's id, title, link, counts and tags, plus
 * the profile of the user who liked it. Of all its fields, only likes, comments, liked, starred
 * and stars have setters. Those counts and flags can be updated in place; every other field is
 * read-only here.
 */
package org.melvotro.entity;

import java.util.List;

public class LikeNotificationInfo {
    private String id;
    private String articleId;
    private String title;
    private String url;
    private String createdAt;
    /**
     * Counts are strings, not numbers, so they must be parsed before any arithmetic and may be
     * null.
     */
    private String likes;
    private String comments;
    /**
     * Flags are strings; MessageCommentListAdapter compares such fields by string equality, for
     * example reply against "1".
     */
    private String liked;
    private String starred;
    private String stars;
    /**
     * Tags use the same Serializable TagsInfo as TechnicalArticleInfo, so they can be moved
     * between the two types.
     */
    private List<TagsInfo> tags;
    private String articleAvatar;
    /**
     * The liked-prefixed fields describe the user who gave the like, not the article author, who
     * has only articleAvatar.
     */
    private String likedUsername;
    private String likedAvatar;
    private String likedUserid;
    private String likedIntrod;
    private String likedIdentity;

    public String getId() {
        return id;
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

    public String getCreatedAt() {
        return createdAt;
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

    public List<TagsInfo> getTags() {
        return tags;
    }

    public String getArticleAvatar() {
        return articleAvatar;
    }

    public String getLikedUsername() {
        return likedUsername;
    }

    public String getLikedAvatar() {
        return likedAvatar;
    }

    public String getLikedUserid() {
        return likedUserid;
    }

    public String getLikedIntrod() {
        return likedIntrod;
    }

    public String getLikedIdentity() {
        return likedIdentity;
    }
}
