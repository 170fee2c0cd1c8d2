// Stand-in for the maker's io.ganguo library: the stack of live activities, fed by the Base*
// activities (added in onCreate, removed in onDestroy). Written from its callers.
package io.ganguo.library;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The most recently added activity still on the stack, or null when there is none. */
    public Activity getLastElementActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every live activity of that class. */
    public void finishActivity(Class<?> cls) {
        finshOtherActivity(cls);
    }

    /** Finishes every live activity of the listed classes. */
    public void finshOtherActivity(Class<?>... classes) {
        List<Class<?>> targets = Arrays.asList(classes);
        for (Activity activity : new ArrayList<>(activities)) {
            if (targets.contains(activity.getClass())) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /** Finishes every live activity. */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activities.remove(activity);
            activity.finish();
        }
    }
}
