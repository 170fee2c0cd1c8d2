/*
 * Holds an article and is Serializable so it can travel as an Intent extra. Setters cover id,
 * title, url, the counts and flags, tags, index and page. remark, avatar, username, userid,
 * introd, identity and createdAt have only getters. So a copy built through setters, like the one
 * MessageCommentListAdapter sends to the detail screen, leaves those null.
 */
package org.melvotro.entity;

import java.io.Serializable;
import java.util.List;

import org.melvotro.ui.enums.Page;

/**
 * An article as the server sends it. index and page are set on the client: the row position and the list it came from.
 */
public class TechnicalArticleInfo implements Serializable {
    /**
     * A copy built from a MessageCommentInfo takes this from its articleId field.
     */
    private String id;
    private String title;
    private String remark;
    private String url;
    private String avatar;
    private String username;
    private String userid;
    private String introd;
    private String identity;
    private String createdAt;
    /**
     * Flags and counts are strings with setters, so the detail screen's copy can be changed in
     * place; they may be null.
     */
    private String liked;
    private String likes;
    private String starred;
    private String stars;
    private String comments;
    /**
     * Serializing needs the runtime list and each TagsInfo to be serializable; TagsInfo is, and a
     * null list serializes as null.
     */
    private List<TagsInfo> tags;
    /**
     * Defaults to 0 when never set, which is indistinguishable from the first row.
     */
    private int index;
    /**
     * Page is an enum, so it serializes by name; null when no list set it.
     */
    private Page page;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getUserid() {
        return userid;
    }

    public String getIntrod() {
        return introd;
    }

    public String getIdentity() {
        return identity;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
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

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public List<TagsInfo> getTags() {
        return tags;
    }

    public void setTags(List<TagsInfo> tags) {
        this.tags = tags;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
