// Stand-in for the maker's io.ganguo.opensdk library (third-party sign-in), which is not served.
// Written from its callers: AppContext.onCreate hands it the application, which it keeps. The
// stand-in needs nothing else set up; see login/OpenLogin for where the accounts come from.
package io.ganguo.opensdk;

import android.content.Context;

public class OpenSDK {
    private static Context context;

    public static void initProduct(Context appContext) {
        context = appContext;
    }
}
