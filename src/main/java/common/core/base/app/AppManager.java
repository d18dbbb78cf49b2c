/*
 * Process-wide list of live activities. BaseAppActivity adds each activity in onCreate and removes
 * it in onDestroy, and exitApp finishes whatever is still listed.
 */
package common.core.base.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so that exitApp can finish them all.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /*退出app*/
    public void exitApp() {
        // Iterates over a copy, so removals while activities finish cannot upset the loop. The
        // list is then emptied at once.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
