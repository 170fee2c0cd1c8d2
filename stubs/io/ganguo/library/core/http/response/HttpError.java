// Stand-in for the maker's io.ganguo library: a failed request, with the HTTP status (0 when the
// request did not complete) and the server's message. Written from its callers.
package io.ganguo.library.core.http.response;

public class HttpError {
    private final int code;
    private final String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "HttpError " + code + ": " + message;
    }
}
