package org.melvotro.entity;

/**
 * A row of the user tab's message menu: icon resource, label and unread count.
 */
public class MessageUserInfo {
    private int icon;
    private String menuText;
    private int messageNum;

    public MessageUserInfo(int icon, String menuText, int messageNum) {
        this.icon = icon;
        this.menuText = menuText;
        this.messageNum = messageNum;
    }

    public int getIcon() {
        return icon;
    }

    public String getMenuText() {
        return menuText;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }
}
