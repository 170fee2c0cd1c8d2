package org.melvotro.ui.enums;

/**
 * 枚举
 */

    public enum Page {
        /**
         * Values carried as the page of a SwitchTabEvent.
         */
        HOME, NEWNST, USER, MESSAGE_SHARE, MESSAGE_COLLECTION,MESSAGE,LIKES,COMENTS,USERINFO
    }
