/*
 * Fetches the app configuration from the server, caches it as JSON under Constants.APP_CONFIG, and
 * serves it back as a ConfigDataInfo. getConfig reads only that cache entry, so it returns null
 * while the entry is empty. Both methods go through one lazily created shared instance.
 */
package org.melvotro.util;

import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.util.StringUtils;
import io.ganguo.library.util.gson.GsonUtils;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

import org.melvotro.bean.Constants;
import org.melvotro.dto.ConfigDTO;
import org.melvotro.entity.ConfigDataInfo;
import org.melvotro.module.ArticleModule;
import org.melvotro.ui.listener.InfoQHttpsListener;

public class ConfigUtil {

    private Logger logger = LoggerFactory.getLogger(ConfigUtil.class);

    public static ConfigUtil getInstance() {
        if(configUtil == null) {
            configUtil = new ConfigUtil();
        }
        return configUtil;
    }

    private static ConfigUtil configUtil;

    public void getConfigData() {
        ArticleModule.getConfigData(new InfoQHttpsListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                ConfigDTO configDTO = response.convert(ConfigDTO.class);
                // Only the data part of the response is stored, re-serialized to JSON, which is
                // why getConfig parses it as ConfigDataInfo rather than ConfigDTO.
                InfoQUtil.putGCache(Constants.APP_CONFIG, GsonUtils.toJson(configDTO.getData()));
            }

            @Override
            public void onFailure(HttpError error) {
                logger.e("Get_Config----onFailure--" + error.getMessage());
                // On failure the cache is left as it was, so getConfig keeps returning any
                // previously stored config.
                super.onFailure(error);
            }
        });
    }

    public ConfigDataInfo getConfig() {
        String configJson = InfoQUtil.getGCache(Constants.APP_CONFIG);
        ConfigDataInfo config = null;
        if(StringUtils.isNotEmpty(configJson)) {
            config = GsonUtils.fromJson(configJson, ConfigDataInfo.class);
        }
        return config;
    }

}
