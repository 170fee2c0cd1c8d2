// Stand-in for the maker's io.ganguo library: builds a request URL from a base, path segments
// (append(value) adds "/" + value) and parameters (append(key, value)). Written from its callers.
package io.ganguo.library.core.http.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class URLBuilder {
    private final StringBuilder url;
    private final List<String[]> params = new ArrayList<>();

    public URLBuilder(String baseUrl) {
        url = new StringBuilder(baseUrl);
    }

    /** Adds a path segment. */
    public void append(String segment) {
        url.append('/').append(segment);
    }

    /** Adds a parameter; a null value is sent as an empty string. */
    public void append(String key, String value) {
        params.add(new String[] {key, value == null ? "" : value});
    }

    /** The base URL with its path segments. */
    public String getUrl() {
        return url.toString();
    }

    /** The parameters in order, form-encoded in UTF-8 ("k1=v1&k2=v2"). */
    public String getParams() {
        StringBuilder out = new StringBuilder();
        for (String[] param : params) {
            if (out.length() > 0) {
                out.append('&');
            }
            out.append(URLEncoder.encode(param[0], StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(param[1], StandardCharsets.UTF_8));
        }
        return out.toString();
    }
}
