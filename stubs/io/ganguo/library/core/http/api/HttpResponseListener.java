// Stand-in for the maker's io.ganguo library: the callbacks of one request. The service calls
// onStart, then onSuccess, onFailure or onLogBackIn (status 401), then onFinish once, all on the
// main looper. Written from its callers.
package io.ganguo.library.core.http.api;

import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.util.log.Logger;
import io.ganguo.library.util.log.LoggerFactory;

public abstract class HttpResponseListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpResponseListener.class);

    public void onStart() {
    }

    public abstract void onSuccess(HttpResponse response);

    public void onFailure(HttpError error) {
        LOGGER.e("request failed: " + error);
    }

    public void onFinish() {
    }

    public void onLogBackIn(HttpError error) {
        LOGGER.e("login required: " + error);
    }
}
