// Stand-in for the maker's io.ganguo library: a successful response, its raw body and a
// conversion of that body to one of the app's DTO classes. Written from its callers.
package io.ganguo.library.core.http.response;

import io.ganguo.library.util.gson.GsonUtils;

public class HttpResponse {
    private final String response;

    public HttpResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public <T> T convert(Class<T> cls) {
        return GsonUtils.fromJson(response, cls);
    }
}
