/*
 * Stand-in for the app's API server http://news-api.example (the 34 endpoints that
 * org.melvotro.module.ArticleModule and UserModule call, plus the article pages at /pages/{id}.html
 * and the uploaded files at /files/{key}), for Qiniu's upload host upload.qiniup.com and for the
 * mail that carries the email codes. One HTTP server on 127.0.0.1 that the app reaches through the
 * JVM's proxy settings (http.proxyHost/http.proxyPort): a request's Host tells the upload host from
 * the API host. Rules and data are in Store, the upload in Qiniu, the starting data in seed.json.
 *
 * Start: java -cp <classes + gson> newsapi.NewsApiServer [port]   (the working directory is the
 * project root; -Dnewsapi.seed=FILE reads another data file).
 */
package newsapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NewsApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String API = "/api/v1/";

    private final Store store;
    private final Qiniu qiniu = new Qiniu();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private NewsApiServer(int port) throws Exception {
        store = new Store(Paths.get(System.getProperty("newsapi.seed", "stubs/newsapi/seed.json")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the data of seed.json. */
    public static NewsApiServer start(int port) throws Exception {
        return new NewsApiServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code mailed to this email (register or reset), or null. */
    public String mailedCode(String email) {
        return store.mailedCode(email);
    }

    /**
     * Runs the server until the process ends. Its own fetches (the page titles of publish/url)
     * go through itself too, unless http.proxyHost is already set.
     */
    public static void main(String[] args) throws Exception {
        NewsApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (System.getProperty("http.proxyHost") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        System.out.println("news-api stand-in listening on 127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = uri.getPath();
            String method = ex.getRequestMethod();
            if (host.equals(Qiniu.UPLOAD_HOST)) {
                if (!method.equals("POST")) throw new Store.ApiError(404, "Not Found");
                Object[] r = qiniu.upload(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
                ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
                send(ex, (Integer) r[0], "application/json", GSON.toJson(r[1]).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                String key = path.substring("/files/".length());
                byte[] file = qiniu.file(key);
                if (file == null) throw new Store.ApiError(404, "文件不存在");
                String type = URLConnection.guessContentTypeFromName(key);
                send(ex, 200, type == null ? "application/octet-stream" : type, file);
            } else if (method.equals("GET") && path.matches("/pages/\\d+\\.html")) {
                String[] page = store.pageOf(path.replaceAll("\\D", ""));
                if (page == null) throw new Store.ApiError(404, "页面不存在");
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(page[0])
                        + "</title></head><body><h1>" + escape(page[0]) + "</h1><p>" + escape(page[2])
                        + "</p><p>" + escape(page[1]) + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(API)) {
                Object data = api(method, path.substring(API.length()), ex);
                json(ex, 200, Store.map("data", data));
            } else {
                throw new Store.ApiError(404, "Not Found");
            }
        } catch (Store.ApiError e) {
            json(ex, e.status, Store.map("message", e.getMessage()));
        } catch (Exception e) {
            json(ex, 500, Store.map("message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private Object api(String method, String path, HttpExchange ex) throws Exception {
        Request r = new Request(method, path, ex);
        String t = r.token;
        String[] a;
        if ((a = r.match("GET recommend/all/*")) != null) return store.recommend(t, a[0]);
        if ((a = r.match("GET newest/all/*")) != null) return store.newest(t, a[0]);
        if ((a = r.match("GET article/data/*")) != null) return store.articleData(t, a[0]);
        if (r.match("POST search") != null) return store.search(t, r.form("keyword"));
        if ((a = r.match("GET user/share/*/*")) != null) return store.userShares(t, a[0], a[1]);
        if ((a = r.match("GET my/share/*")) != null) return store.myShares(t, a[0]);
        if ((a = r.match("GET my/star/*")) != null) return store.myStars(t, a[0]);
        if ((a = r.match("GET my/share-delete/*")) != null) return store.deleteShare(t, a[0]);
        if ((a = r.match("GET like/article/*")) != null) return store.like(t, a[0]);
        if ((a = r.match("GET like/cancel-article/*")) != null) return store.unlike(t, a[0]);
        if ((a = r.match("GET star/article/*")) != null) return store.star(t, a[0]);
        if ((a = r.match("GET star/cancel-article/*")) != null) return store.unstar(t, a[0]);
        if ((a = r.match("GET comment/all/*/*")) != null) return store.comments(t, a[0], a[1]);
        if (r.match("POST comment") != null) return store.comment(t, r.form("article_id"), null, r.form("content"));
        if (r.match("POST comment/reply") != null) {
            return store.comment(t, r.form("article_id"), r.form("comment_id"), r.form("content"));
        }
        if (r.match("POST publish/url") != null) {
            store.requireLogin(t);
            if (r.form("url").trim().isEmpty()) throw new Store.ApiError(400, "链接不能为空");
            return Store.map("title", title(r.form("url").trim()));
        }
        if (r.match("POST publish") != null) {
            List<String> tags = new ArrayList<>();
            for (int i = 0; r.form.containsKey("tags[" + i + "]"); i++) tags.add(r.form("tags[" + i + "]"));
            return store.publish(t, r.form("url"), r.form("title"), r.form("remark"), tags);
        }
        if (r.match("GET notification") != null) return store.counts(t);
        if ((a = r.match("GET notification/like/*")) != null) return store.likeNotes(t, a[0]);
        if ((a = r.match("GET notification/comment/*")) != null) return store.commentNotes(t, a[0]);
        if ((a = r.match("GET notification/system/*")) != null) return store.systemNotes(t, a[0]);
        if (r.match("GET check/login") != null) return store.config();
        if (r.match("POST register/email-code") != null) return store.registerCode(r.form("email").trim());
        if (r.match("POST register") != null) {
            return store.register(r.form("email").trim(), r.form("password"), r.form("code").trim());
        }
        if (r.match("POST login/email") != null) return store.loginEmail(r.form("email").trim(), r.form("password"));
        if (r.match("POST login/third-party") != null) {
            return store.loginThirdParty(r.form("type"), r.form("uuid"), r.form("name"), r.form("avatar"));
        }
        if (r.match("POST resetpwd/email-code") != null) return store.resetCode(r.form("email").trim());
        if (r.match("POST resetpwd/validate") != null) return store.validate(r.form("email").trim(), r.form("code").trim());
        if (r.match("POST resetpwd") != null) {
            return store.resetPassword(r.form("email").trim(), r.form("code").trim(), r.form("password"));
        }
        if (r.match("GET my/profile") != null) return store.profile(t);
        if (r.match("POST modify/user-name") != null) return store.rename(t, r.form("name"));
        if (r.match("POST modify/user-introd") != null) return store.setIntro(t, r.form("introduction"));
        if (r.match("POST modify/user-avatar") != null) {
            store.requireLogin(t);
            String key = r.form("avatar");
            if (qiniu.file(key) == null) throw new Store.ApiError(404, "头像文件不存在");
            return store.setAvatar(t, Store.BASE + "/files/" + key);
        }
        if (r.match("GET qiniu/upload-token") != null) return Store.map("token", qiniu.uploadToken());
        throw new Store.ApiError(404, "Not Found");
    }

    /** The <title> of the page at url, "" when it has none or cannot be read. */
    private static String title(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() / 100 != 2) return "";
            Matcher cs = Pattern.compile("charset=\"?([\\w-]+)").matcher(String.valueOf(c.getContentType()));
            String html;
            try (InputStream in = c.getInputStream()) {
                html = new String(in.readAllBytes(), cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8);
            }
            Matcher m = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
            if (!m.find()) return "";
            return m.group(1).trim().replaceAll("\\s+", " ").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        } catch (Exception e) {
            return "";
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void json(HttpExchange ex, int status, Object body) {
        try {
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the client has gone
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** One API request: method, path segments after /api/v1/, the form body and the token header. */
    private static final class Request {
        final String method;
        final String[] segments;
        final Map<String, String> form = new LinkedHashMap<>();
        final String token;

        Request(String method, String path, HttpExchange ex) throws IOException {
            this.method = method;
            this.segments = path.split("/");
            this.token = ex.getRequestHeaders().getFirst("token");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** The values of the "*" segments when method and path fit the pattern, else null. */
        String[] match(String pattern) {
            String[] p = pattern.split(" ");
            String[] want = p[1].split("/");
            if (!p[0].equals(method) || want.length != segments.length) return null;
            List<String> args = new ArrayList<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*")) args.add(segments[i]);
                else if (!want[i].equals(segments[i])) return null;
            }
            return args.toArray(new String[0]);
        }

        /** A form value, "" when absent. */
        String form(String key) {
            return form.getOrDefault(key, "");
        }
    }
}
