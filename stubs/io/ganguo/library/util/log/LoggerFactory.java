// Stand-in for the maker's io.ganguo library: gives a Logger for a class.
package io.ganguo.library.util.log;

public class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }
}
