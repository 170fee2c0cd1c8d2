/*
 * Holds the user directly in data, with no nested Data.
 */
package org.melvotro.dto;

import org.melvotro.entity.UserInfo;

public class UserDTO {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
