// Stand-in for the maker's io.ganguo library: gives the one HttpService of the app.
package io.ganguo.library.core.http;

public class HttpFactory {
    private static final HttpService SERVICE = new HttpService();

    private HttpFactory() {
    }

    public static HttpService getHttpService() {
        return SERVICE;
    }
}
