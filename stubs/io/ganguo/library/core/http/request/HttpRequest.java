// Stand-in for the maker's io.ganguo library: one request, its URL builder and method.
// Written from its callers (module/ArticleModule, module/UserModule).
package io.ganguo.library.core.http.request;

import io.ganguo.library.core.http.util.URLBuilder;

public class HttpRequest {
    private final URLBuilder urlBuilder;
    private final HttpMethod method;

    public HttpRequest(URLBuilder urlBuilder, HttpMethod method) {
        this.urlBuilder = urlBuilder;
        this.method = method;
    }

    public URLBuilder getUrlBuilder() {
        return urlBuilder;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
