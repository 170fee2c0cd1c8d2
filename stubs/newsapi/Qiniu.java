/*
 * Stand-in for Qiniu's upload service as the app uses it: the upload token that the app's server
 * hands out (accessKey:sign:putPolicy, the shape the Qiniu SDK parses), the form upload
 * (multipart POST / at upload.qiniup.com with token, key, file) that checks that token and keeps
 * the file, and the files kept, which the server serves at http://news-api.example/files/{key}.
 */
package newsapi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Qiniu {

    static final String UPLOAD_HOST = "upload.qiniup.com";
    private static final String ACCESS_KEY = "newsapi-access-key";
    private static final String BUCKET = "avatars";

    private final byte[] secret = new byte[20];
    private final Map<String, byte[]> files = new HashMap<>();

    Qiniu() {
        new SecureRandom().nextBytes(secret);
    }

    /** A token for uploads into the bucket during the next hour. */
    String uploadToken() throws Exception {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = b64("{\"scope\":\"" + BUCKET + "\",\"deadline\":" + deadline + "}");
        return ACCESS_KEY + ":" + b64(sign(policy)) + ":" + policy;
    }

    private boolean valid(String token) throws Exception {
        String[] p = token.split(":");
        if (p.length != 3 || !p[0].equals(ACCESS_KEY)
                || !MessageDigest.isEqual(b64(sign(p[2])).getBytes(StandardCharsets.US_ASCII), p[1].getBytes(StandardCharsets.US_ASCII))) {
            return false;
        }
        String policy = new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"deadline\":(\\d+)").matcher(policy);
        return m.find() && Long.parseLong(m.group(1)) > System.currentTimeMillis() / 1000;
    }

    /**
     * The form upload: answers {status, JSON body} as Qiniu does, 200 {"key","hash"} or an error
     * {"error"}. Fields other than token, key and file (crc32, fname, x:...) are ignored; without
     * a key the file is kept under its hash.
     */
    synchronized Object[] upload(String contentType, byte[] body) throws Exception {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return error(400, "invalid multipart format");
        Map<String, byte[]> form = multipart(body, b.group(1));
        byte[] token = form.get("token");
        byte[] file = form.get("file");
        if (token == null || !valid(new String(token, StandardCharsets.UTF_8))) return error(401, "bad token");
        if (file == null) return error(400, "file is empty");
        String hash = hash(file);
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
        files.put(key, file);
        return new Object[]{200, Store.map("key", key, "hash", hash)};
    }

    synchronized byte[] file(String key) {
        return files.get(key);
    }

    private static Object[] error(int status, String message) {
        return new Object[]{status, Store.map("error", message)};
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, blank, start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                int from = headersEnd + blank.length;
                int to = next - 2; // the CRLF before the delimiter
                if (name.find() && to >= from) {
                    byte[] value = new byte[to - from];
                    System.arraycopy(body, from, value, 0, value.length);
                    parts.put(name.group(1), value);
                }
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Qiniu's hash of a file up to 4 MB: 0x16 followed by the SHA-1, in URL-safe base64. */
    private static String hash(byte[] file) throws Exception {
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        return Base64.getUrlEncoder().encodeToString(etag);
    }

    private byte[] sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(String s) {
        return b64(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}
