/*
 * Channels a login or share action can target, five in all.
 */
package org.melvotro.ui.enums;

public enum LoginAndShare{
    QQ, WECHAT, SINA, COPY, WECHATMOMENT
}
