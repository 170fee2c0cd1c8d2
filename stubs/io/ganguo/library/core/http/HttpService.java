// Stand-in for the maker's io.ganguo library: sends the app's requests asynchronously through
// java.net.HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort apply) on a small
// thread pool, and calls the listener back on the main looper. Headers added here are sent on
// every later request. Written from its callers.
package io.ganguo.library.core.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import io.ganguo.library.core.http.api.HttpResponseListener;
import io.ganguo.library.core.http.request.HttpMethod;
import io.ganguo.library.core.http.request.HttpRequest;
import io.ganguo.library.core.http.response.HttpError;
import io.ganguo.library.core.http.response.HttpResponse;
import io.ganguo.library.util.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpService {
    private static final int TIMEOUT_MS = 15000;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "http-service");
        thread.setDaemon(true);
        return thread;
    });

    HttpService() {
    }

    /** Sets or replaces a header sent on every later request. */
    public void addHeader(String name, String value) {
        synchronized (headers) {
            headers.put(name, value);
        }
    }

    public void sendRequest(HttpRequest request, HttpResponseListener listener) {
        Map<String, String> requestHeaders;
        synchronized (headers) {
            requestHeaders = new LinkedHashMap<>(headers);
        }
        Tasks.runOnUiThread(listener::onStart);
        executor.execute(() -> {
            Runnable result = execute(request, requestHeaders, listener);
            Tasks.handler().post(() -> {
                try {
                    result.run();
                } finally {
                    listener.onFinish();
                }
            });
        });
    }

    /** Runs the request and returns the callback that reports its outcome. */
    private Runnable execute(HttpRequest request, Map<String, String> requestHeaders,
                             HttpResponseListener listener) {
        try {
            String params = request.getUrlBuilder().getParams();
            boolean post = request.getMethod() == HttpMethod.POST;
            String url = request.getUrlBuilder().getUrl();
            if (!post && !params.isEmpty()) {
                url += "?" + params;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            String status = conn.getResponseMessage();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = "";
            if (in != null) {
                try (InputStream stream = in) {
                    body = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            conn.disconnect();
            if (code >= 200 && code < 300) {
                HttpResponse response = new HttpResponse(body);
                return () -> listener.onSuccess(response);
            }
            HttpError error = new HttpError(code, messageOf(body, status));
            if (code == 401) {
                return () -> listener.onLogBackIn(error);
            }
            return () -> listener.onFailure(error);
        } catch (IOException e) {
            HttpError error = new HttpError(0, e.getMessage() != null ? e.getMessage() : e.toString());
            return () -> listener.onFailure(error);
        }
    }

    /** The "message" of a JSON error body, or the fallback when the body has none. */
    private static String messageOf(String body, String fallback) {
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject() && json.getAsJsonObject().has("message")
                    && json.getAsJsonObject().get("message").isJsonPrimitive()) {
                return json.getAsJsonObject().get("message").getAsString();
            }
        } catch (JsonParseException e) {
            // not JSON: the status text is used
        }
        return fallback;
    }
}
