package org.melvotro.entity;

/**
 * App switches from check/login: "no" hides that login or share entry.
 */
public class ConfigDataInfo {
    private String qq;
    private String weibo;

    public String getQq() {
        return qq;
    }

    public String getWeibo() {
        return weibo;
    }
}
