package org.melvotro;

/**
 * The app's environment, made once by AppContext.
 */
public class AppEnvironment {
}
