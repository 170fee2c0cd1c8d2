/*
 * Holds a user profile. id, username, avatar, introd and identity have setters, so a shown profile
 * can be edited in place. token has only a getter, so it cannot be set through this class, and
 * instances built here carry a null token. Serializable lets it travel as an Intent extra.
 */
package org.melvotro.entity;

import java.io.Serializable;

/**
 * The logged-in user (with token) or any user shown on a page.
 */
public class UserInfo implements Serializable {
    private String id;
    /**
     * Read-only; a copy made through setters loses the token and stays null.
     */
    private String token;
    private String username;
    private String avatar;
    private String introd;
    private String identity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntrod() {
        return introd;
    }

    public void setIntrod(String introd) {
        this.introd = introd;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
