/*
 * Stand-in for the data and rules of the app's API server (http://news-api.example/api/v1/...) and
 * for the mail service that carries its email codes: accounts, tokens, articles, likes, stars,
 * comments, notifications and codes, kept in memory and started from seed.json. Each method answers
 * the value of "data" of one endpoint, with the keys of the app's entity/dto classes; a refused
 * request throws ApiError (HTTP status and message).
 */
package newsapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {

    static final String BASE = "http://news-api.example";
    static final int PAGE_SIZE = 10;

    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class User {
        String id, email, password, platform, uuid, username, avatar, introd, identity;
        final Set<String> readSystem = new HashSet<>();
    }

    private static final class Article {
        String id, userid, title, remark, url, createdAt;
        List<String> tags;
        boolean recommended, approved;
        final Set<String> likers = new LinkedHashSet<>();
        final Set<String> starrers = new LinkedHashSet<>();
    }

    private static final class Comment {
        String id, articleId, userid, content, replyTo, createdAt;
    }

    /** A like or comment notification for user "to". For a reply, commentId is the comment replied to and replyId the reply. */
    private static final class Note {
        String id, type, to, from, articleId, commentId, replyId, createdAt;
        boolean read;
    }

    private static final class SysNote {
        String id, title, content, createdAt;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<SysNote> system = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> mailed = new HashMap<>();
    private final Map<String, Object> config = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastId;

    Store(Path seed) throws Exception {
        JsonObject s = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("config").entrySet()) {
            config.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id");
            u.email = str(o, "email");
            u.password = md5(str(o, "password"));
            u.username = str(o, "username");
            u.avatar = str(o, "avatar");
            u.introd = str(o, "introd");
            u.identity = str(o, "identity");
            users.put(u.id, u);
        }
        for (JsonElement e : s.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.id = str(o, "id");
            a.userid = str(o, "userid");
            a.title = str(o, "title");
            a.remark = str(o, "remark");
            a.url = BASE + "/pages/" + a.id + ".html";
            a.createdAt = str(o, "createdAt");
            a.tags = new ArrayList<>();
            o.getAsJsonArray("tags").forEach(t -> a.tags.add(t.getAsString()));
            a.recommended = o.get("recommended").getAsBoolean();
            a.approved = o.get("approved").getAsBoolean();
            articles.put(a.id, a);
        }
        for (JsonElement e : s.getAsJsonArray("system")) {
            JsonObject o = e.getAsJsonObject();
            SysNote n = new SysNote();
            n.id = str(o, "id");
            n.title = str(o, "title");
            n.content = str(o, "content");
            n.createdAt = str(o, "createdAt");
            system.add(n);
        }
        // One id sequence for everything created later; the seed's likes and comments are then
        // replayed through the same rules as live ones (so they make notifications).
        for (String id : users.keySet()) lastId = Math.max(lastId, Long.parseLong(id));
        for (String id : articles.keySet()) lastId = Math.max(lastId, Long.parseLong(id));
        for (SysNote n : system) lastId = Math.max(lastId, Long.parseLong(n.id));
        for (JsonElement e : s.getAsJsonArray("comments")) lastId = Math.max(lastId, Long.parseLong(str(e.getAsJsonObject(), "id")));
        for (JsonElement e : s.getAsJsonArray("likes")) {
            JsonObject o = e.getAsJsonObject();
            like(users.get(str(o, "userid")), articles.get(str(o, "articleId")), str(o, "createdAt"));
        }
        for (JsonElement e : s.getAsJsonArray("stars")) {
            JsonObject o = e.getAsJsonObject();
            articles.get(str(o, "articleId")).starrers.add(str(o, "userid"));
        }
        for (JsonElement e : s.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = str(o, "id");
            c.articleId = str(o, "articleId");
            c.userid = str(o, "userid");
            c.content = str(o, "content");
            c.replyTo = o.has("replyTo") ? str(o, "replyTo") : null;
            c.createdAt = str(o, "createdAt");
            addComment(c);
        }
    }

    // ---- mail

    synchronized String mailedCode(String email) {
        return mailed.get(email);
    }

    private void mail(String purpose, String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + email, code);
        mailed.put(email, code);
        // No mail leaves the process: the code is only printed to standard output and kept in
        // mailed, where mailedCode reads back the latest code sent to an address, whatever its
        // purpose, rather than the code reaching an inbox as a real mail service would deliver it.
        System.out.println("[mail] to " + email + ": " + purpose + " code " + code);
    }

    private void checkCode(String purpose, String email, String code) {
        if (code.isEmpty() || !code.equals(codes.get(purpose + ":" + email))) {
            throw new ApiError(400, "验证码错误");
        }
    }

    // ---- accounts and tokens

    synchronized Object registerCode(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "邮箱格式不正确");
        if (byEmail(email) != null) throw new ApiError(409, "该邮箱已注册");
        mail("register", email);
        return Map.of();
    }

    synchronized Object register(String email, String password, String code) {
        checkCode("register", email, code);
        if (byEmail(email) != null) throw new ApiError(409, "该邮箱已注册");
        if (password.isEmpty()) throw new ApiError(400, "密码不能为空");
        codes.remove("register:" + email);
        User u = newUser(email.substring(0, email.indexOf('@')), "");
        u.email = email;
        u.password = password.toLowerCase(Locale.ROOT);
        return login(u);
    }

    synchronized Object loginEmail(String email, String password) {
        User u = byEmail(email);
        if (u == null || !u.password.equalsIgnoreCase(password)) throw new ApiError(400, "邮箱或密码错误");
        return login(u);
    }

    synchronized Object loginThirdParty(String type, String uuid, String name, String avatar) {
        if (type.isEmpty() || uuid.isEmpty()) throw new ApiError(400, "缺少第三方账号信息");
        for (User u : users.values()) {
            if (type.equals(u.platform) && uuid.equals(u.uuid)) return login(u);
        }
        User u = newUser(name, avatar);
        u.platform = type;
        u.uuid = uuid;
        return login(u);
    }

    synchronized Object resetCode(String email) {
        if (byEmail(email) == null) throw new ApiError(404, "该邮箱未注册");
        mail("reset", email);
        return Map.of();
    }

    synchronized Object validate(String email, String code) {
        checkCode("reset", email, code);
        return Map.of();
    }

    synchronized Object resetPassword(String email, String code, String password) {
        checkCode("reset", email, code);
        if (password.isEmpty()) throw new ApiError(400, "密码不能为空");
        User u = byEmail(email);
        codes.remove("reset:" + email);
        u.password = password.toLowerCase(Locale.ROOT);
        tokens.values().removeIf(u.id::equals);
        return Map.of();
    }

    /** The user of a token, or null when the token is empty or unknown. */
    synchronized String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    private User need(String token) {
        String id = userOf(token);
        if (id == null) throw new ApiError(401, "请重新登录");
        return users.get(id);
    }

    private User reader(String token) {
        String id = userOf(token);
        return id == null ? null : users.get(id);
    }

    /** For the login-only endpoints answered outside the store (publish/url, modify/user-avatar). */
    synchronized void requireLogin(String token) {
        need(token);
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    private User newUser(String name, String avatar) {
        User u = new User();
        u.id = nextId();
        u.username = name.isEmpty() ? "用户" + u.id : name;
        u.avatar = avatar;
        u.introd = "";
        u.identity = "normal";
        users.put(u.id, u);
        return u;
    }

    private Object login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        Map<String, Object> m = userJson(u);
        m.put("token", token);
        return m;
    }

    // ---- profile

    synchronized Object profile(String token) {
        return userJson(need(token));
    }

    synchronized Object rename(String token, String name) {
        User u = need(token);
        if (name.trim().isEmpty()) throw new ApiError(400, "名字不能为空");
        u.username = name.trim();
        return Map.of();
    }

    synchronized Object setIntro(String token, String introduction) {
        need(token).introd = introduction.trim();
        return Map.of();
    }

    /** url = where the uploaded file is served (the server checks the upload key before). */
    synchronized Object setAvatar(String token, String url) {
        User u = need(token);
        u.avatar = url;
        return map("avatar", url);
    }

    synchronized Object config() {
        return config;
    }

    // ---- articles

    synchronized Object recommend(String token, String cursor) {
        User r = reader(token);
        return articleList(r, a -> a.approved && a.recommended, cursor);
    }

    synchronized Object newest(String token, String cursor) {
        User r = reader(token);
        return articleList(r, a -> a.approved, cursor);
    }

    synchronized Object articleData(String token, String id) {
        User r = reader(token);
        return map("article", articleJson(visible(r, id), r));
    }

    synchronized Object search(String token, String keyword) {
        User r = reader(token);
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        Predicate<Article> match = a -> a.approved && !k.isEmpty()
                && (a.title.toLowerCase(Locale.ROOT).contains(k) || a.remark.toLowerCase(Locale.ROOT).contains(k)
                || a.tags.stream().anyMatch(t -> t.toLowerCase(Locale.ROOT).contains(k)));
        return map("articles", sorted(articles.values(), match).stream().map(a -> articleJson(a, r)).collect(Collectors.toList()));
    }

    synchronized Object userShares(String token, String userId, String cursor) {
        User r = reader(token);
        if (!users.containsKey(userId)) throw new ApiError(404, "用户不存在");
        Predicate<Article> mine = a -> a.userid.equals(userId) && canSee(r, a);
        Map<String, Object> m = articleList(r, mine, cursor);
        m.put("total", String.valueOf(sorted(articles.values(), mine).size()));
        return m;
    }

    synchronized Object myShares(String token, String cursor) {
        User u = need(token);
        return articleList(u, a -> a.userid.equals(u.id), cursor);
    }

    synchronized Object myStars(String token, String cursor) {
        User u = need(token);
        return articleList(u, a -> a.starrers.contains(u.id) && canSee(u, a), cursor);
    }

    synchronized Object deleteShare(String token, String id) {
        User u = need(token);
        Article a = articles.get(id);
        if (a == null || !a.userid.equals(u.id)) throw new ApiError(404, "分享不存在");
        articles.remove(id);
        comments.values().removeIf(c -> c.articleId.equals(id));
        notes.removeIf(n -> n.articleId.equals(id));
        return Map.of();
    }

    synchronized Object publish(String token, String url, String title, String remark, List<String> tags) {
        User u = need(token);
        if (url.trim().isEmpty()) throw new ApiError(400, "链接不能为空");
        if (title.trim().isEmpty()) throw new ApiError(400, "标题为空");
        if (remark.trim().isEmpty()) throw new ApiError(400, "请填写推荐语录");
        Article a = new Article();
        a.id = nextId();
        a.userid = u.id;
        a.url = url.trim();
        a.title = title.trim();
        a.remark = remark.trim();
        a.tags = new ArrayList<>();
        for (String t : tags) {
            if (t.length() > 20) throw new ApiError(400, "标签长度不能超过20位");
            if (!t.trim().isEmpty()) a.tags.add(t.trim());
        }
        a.createdAt = now();
        a.approved = "vip".equals(u.identity);
        articles.put(a.id, a);
        return map("article", articleJson(a, u));
    }

    /** Title and remark of a page the server serves at /pages/{id}.html, or null when there is none. */
    synchronized String[] pageOf(String id) {
        Article a = articles.get(id);
        if (a == null || !a.url.equals(BASE + "/pages/" + id + ".html")) return null;
        return new String[]{a.title, a.remark, users.get(a.userid).username};
    }

    // ---- likes and stars

    synchronized Object like(String token, String id) {
        User u = need(token);
        Article a = visible(u, id);
        if (a.likers.contains(u.id)) throw new ApiError(409, "已经赞过了");
        like(u, a, now());
        return Map.of();
    }

    private void like(User u, Article a, String time) {
        a.likers.add(u.id);
        if (!a.userid.equals(u.id)) {
            Note n = note("like", a.userid, u.id, a.id, time);
            notes.add(n);
        }
    }

    synchronized Object unlike(String token, String id) {
        User u = need(token);
        Article a = visible(u, id);
        if (!a.likers.remove(u.id)) throw new ApiError(409, "还没有赞过");
        notes.removeIf(n -> n.type.equals("like") && n.from.equals(u.id) && n.articleId.equals(id));
        return Map.of();
    }

    synchronized Object star(String token, String id) {
        User u = need(token);
        if (!visible(u, id).starrers.add(u.id)) throw new ApiError(409, "已经收藏过了");
        return Map.of();
    }

    synchronized Object unstar(String token, String id) {
        User u = need(token);
        if (!visible(u, id).starrers.remove(u.id)) throw new ApiError(409, "还没有收藏");
        return Map.of();
    }

    // ---- comments

    synchronized Object comments(String token, String articleId, String cursor) {
        visible(reader(token), articleId);
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.articleId.equals(articleId)) list.add(c);
        }
        return map("comments", page(list, c -> c.id, cursor).stream().map(this::commentJson).collect(Collectors.toList()));
    }

    synchronized Object comment(String token, String articleId, String replyTo, String content) {
        User u = need(token);
        visible(u, articleId);
        if (content.trim().isEmpty()) throw new ApiError(400, "评论内容不能为空");
        if (replyTo != null) {
            Comment target = comments.get(replyTo);
            if (target == null || !target.articleId.equals(articleId)) throw new ApiError(404, "评论不存在");
        }
        Comment c = new Comment();
        c.id = nextId();
        c.articleId = articleId;
        c.userid = u.id;
        c.content = content.trim();
        c.replyTo = replyTo;
        c.createdAt = now();
        addComment(c);
        return map("comment", commentJson(c));
    }

    /** Keeps a comment and notifies the article's author of a comment, or the replied comment's author of a reply. */
    private void addComment(Comment c) {
        comments.put(c.id, c);
        if (c.replyTo == null) {
            String author = articles.get(c.articleId).userid;
            if (!author.equals(c.userid)) {
                Note n = note("comment", author, c.userid, c.articleId, c.createdAt);
                n.commentId = c.id;
                notes.add(n);
            }
        } else {
            String author = comments.get(c.replyTo).userid;
            if (!author.equals(c.userid)) {
                Note n = note("reply_comment", author, c.userid, c.articleId, c.createdAt);
                n.commentId = c.replyTo;
                n.replyId = c.id;
                notes.add(n);
            }
        }
    }

    // ---- notifications

    synchronized Object counts(String token) {
        User u = need(token);
        long sys = system.stream().filter(n -> !u.readSystem.contains(n.id)).count();
        long like = notes.stream().filter(n -> n.to.equals(u.id) && !n.read && n.type.equals("like")).count();
        long comment = notes.stream().filter(n -> n.to.equals(u.id) && !n.read && !n.type.equals("like")).count();
        return map("system", String.valueOf(sys), "like", String.valueOf(like), "comment", String.valueOf(comment));
    }

    /** The first page ("0") marks all of that kind read. */
    synchronized Object likeNotes(String token, String cursor) {
        User u = need(token);
        List<Note> list = myNotes(u, true, cursor);
        return map("notification", page(list, n -> n.id, cursor).stream().map(n -> likeNoteJson(n, u)).collect(Collectors.toList()));
    }

    synchronized Object commentNotes(String token, String cursor) {
        User u = need(token);
        List<Note> list = myNotes(u, false, cursor);
        return map("notification", page(list, n -> n.id, cursor).stream().map(n -> commentNoteJson(n, u)).collect(Collectors.toList()));
    }

    synchronized Object systemNotes(String token, String cursor) {
        User u = need(token);
        if (cursor.equals("0")) system.forEach(n -> u.readSystem.add(n.id));
        List<Map<String, Object>> out = page(system, n -> n.id, cursor).stream()
                .map(n -> map("id", n.id, "title", n.title, "content", n.content, "createdAt", n.createdAt))
                .collect(Collectors.toList());
        return map("notification", out);
    }

    private List<Note> myNotes(User u, boolean likes, String cursor) {
        List<Note> list = new ArrayList<>();
        for (Note n : notes) {
            if (n.to.equals(u.id) && n.type.equals("like") == likes) {
                list.add(n);
                if (cursor.equals("0")) n.read = true;
            }
        }
        return list;
    }

    private Note note(String type, String to, String from, String articleId, String time) {
        Note n = new Note();
        n.id = nextId();
        n.type = type;
        n.to = to;
        n.from = from;
        n.articleId = articleId;
        n.createdAt = time;
        return n;
    }

    // ---- JSON of the entities

    private Map<String, Object> userJson(User u) {
        return map("id", u.id, "username", u.username, "avatar", u.avatar, "introd", u.introd, "identity", u.identity);
    }

    private Map<String, Object> articleJson(Article a, User reader) {
        User w = users.get(a.userid);
        Map<String, Object> m = map("id", a.id, "title", a.title, "remark", a.remark, "url", a.url,
                "avatar", w.avatar, "username", w.username, "userid", w.id, "introd", w.introd, "identity", w.identity,
                "createdAt", a.createdAt);
        m.putAll(articleCounts(a, reader));
        m.put("tags", a.tags.stream().map(t -> map("tagname", t)).collect(Collectors.toList()));
        return m;
    }

    private Map<String, Object> articleCounts(Article a, User reader) {
        long n = comments.values().stream().filter(c -> c.articleId.equals(a.id)).count();
        return map("liked", flag(reader != null && a.likers.contains(reader.id)), "likes", String.valueOf(a.likers.size()),
                "starred", flag(reader != null && a.starrers.contains(reader.id)), "stars", String.valueOf(a.starrers.size()),
                "comments", String.valueOf(n));
    }

    private Map<String, Object> commentJson(Comment c) {
        User w = users.get(c.userid);
        User to = c.replyTo == null ? null : users.get(comments.get(c.replyTo).userid);
        return map("id", c.id, "userid", w.id, "username", w.username, "avatar", w.avatar, "introd", w.introd,
                "identity", w.identity, "content", c.content, "createdAt", c.createdAt,
                "replyUserid", to == null ? "" : to.id, "replyUsername", to == null ? "" : to.username);
    }

    private Map<String, Object> likeNoteJson(Note n, User reader) {
        Article a = articles.get(n.articleId);
        User liker = users.get(n.from);
        Map<String, Object> m = map("id", n.id, "articleId", a.id, "title", a.title, "url", a.url, "createdAt", n.createdAt,
                "articleAvatar", users.get(a.userid).avatar,
                "likedUsername", liker.username, "likedAvatar", liker.avatar, "likedUserid", liker.id,
                "likedIntrod", liker.introd, "likedIdentity", liker.identity);
        m.putAll(articleCounts(a, reader));
        m.put("tags", a.tags.stream().map(t -> map("tagname", t)).collect(Collectors.toList()));
        return m;
    }

    /**
     * reply is "1" once the reader has answered the comment the row's reply button targets. A
     * reply_comment row names the reader's replied comment only by its author (the "回复X：" text);
     * its id, avatar and author id are left empty, so the app falls back to the reply's.
     */
    private Map<String, Object> commentNoteJson(Note n, User reader) {
        Article a = articles.get(n.articleId);
        User w = users.get(a.userid);
        boolean isReply = n.type.equals("reply_comment");
        String target = isReply ? n.replyId : n.commentId;
        boolean answered = comments.values().stream().anyMatch(c -> c.userid.equals(reader.id) && target.equals(c.replyTo));
        Map<String, Object> m = map("id", n.id, "type", n.type, "reply", flag(answered), "articleId", a.id,
                "title", a.title, "url", a.url, "createdAt", n.createdAt,
                "articleAvatar", w.avatar, "articleUsername", w.username, "articleUserid", w.id,
                "articleIntrod", w.introd, "articleIdentity", w.identity);
        m.putAll(articleCounts(a, reader));
        putComment(m, "comment", isReply ? null : comments.get(n.commentId));
        putComment(m, "replyComment", n.replyId == null ? null : comments.get(n.replyId));
        if (isReply) {
            Comment replied = comments.get(n.commentId);
            m.put("comment", replied.content);
            m.put("commentUsername", users.get(replied.userid).username);
        }
        return m;
    }

    private void putComment(Map<String, Object> m, String prefix, Comment c) {
        User w = c == null ? null : users.get(c.userid);
        m.put(prefix, c == null ? "" : c.content);
        m.put(prefix + "Id", c == null ? "" : c.id);
        m.put(prefix + "Username", w == null ? "" : w.username);
        m.put(prefix + "Avatar", w == null ? "" : w.avatar);
        m.put(prefix + "Userid", w == null ? "" : w.id);
        m.put(prefix + "Introd", w == null ? "" : w.introd);
        m.put(prefix + "Identity", w == null ? "" : w.identity);
    }

    // ---- helpers

    private boolean canSee(User reader, Article a) {
        return a.approved || (reader != null && a.userid.equals(reader.id));
    }

    private Article visible(User reader, String id) {
        Article a = articles.get(id);
        if (a == null || !canSee(reader, a)) throw new ApiError(404, "文章不存在");
        return a;
    }

    private Map<String, Object> articleList(User reader, Predicate<Article> filter, String cursor) {
        List<Article> list = page(sorted(articles.values(), filter), a -> a.id, cursor);
        return map("articles", list.stream().map(a -> articleJson(a, reader)).collect(Collectors.toList()));
    }

    /** The articles that pass the filter, newest (highest id) first. */
    private static List<Article> sorted(Iterable<Article> all, Predicate<Article> filter) {
        List<Article> list = new ArrayList<>();
        for (Article a : all) {
            if (filter.test(a)) list.add(a);
        }
        list.sort(Comparator.comparingLong((Article a) -> Long.parseLong(a.id)).reversed());
        return list;
    }

    /** Newest first (highest id); after the cursor id unless the cursor is "0"; at most PAGE_SIZE. */
    private static <T> List<T> page(List<T> items, Function<T, String> id, String cursor) {
        long after = cursor.equals("0") ? Long.MAX_VALUE : parseId(cursor);
        return items.stream()
                .filter(t -> Long.parseLong(id.apply(t)) < after)
                .sorted(Comparator.comparingLong((T t) -> Long.parseLong(id.apply(t))).reversed())
                .limit(PAGE_SIZE)
                .collect(Collectors.toList());
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数错误");
        }
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String md5(String s) throws NoSuchAlgorithmException {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
