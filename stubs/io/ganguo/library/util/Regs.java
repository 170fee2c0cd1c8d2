// Stand-in for the maker's io.ganguo library: the link check of the publish screen.
// Accepts http/https links with a host. Written from its callers.
package io.ganguo.library.util;

import java.util.regex.Pattern;

public class Regs {
    private static final Pattern URL =
            Pattern.compile("^https?://[^\\s/?#]+\\.[^\\s/?#]+([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);

    private Regs() {
    }

    public static boolean isUrl(String s) {
        return s != null && URL.matcher(s).matches();
    }
}
