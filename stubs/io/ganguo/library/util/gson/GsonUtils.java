// Stand-in for the maker's io.ganguo library: JSON through a plain Gson (no naming policy).
package io.ganguo.library.util.gson;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
