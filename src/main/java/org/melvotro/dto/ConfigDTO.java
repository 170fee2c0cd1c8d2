/*
 * Holds the config object directly in data, with no nested Data.
 */
package org.melvotro.dto;

import org.melvotro.entity.ConfigDataInfo;

public class ConfigDTO {
    private ConfigDataInfo data;

    public ConfigDataInfo getData() {
        return data;
    }
}
