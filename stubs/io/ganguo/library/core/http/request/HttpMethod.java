// Stand-in for the maker's io.ganguo library: the HTTP methods the app uses.
package io.ganguo.library.core.http.request;

public enum HttpMethod {
    GET,
    POST
}
