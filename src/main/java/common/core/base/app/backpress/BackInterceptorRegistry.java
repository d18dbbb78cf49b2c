/*
 * Gives each activity one lazily created list of BackInterceptor objects, which BaseSwipeActivity
 * consults before a swipe closes it.
 */
package common.core.base.app.backpress;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The back interceptors of one activity.
 */
public class BackInterceptorRegistry {
    /**
     * Weak keys let an activity's entry go once nothing else holds that activity.
     */
    private static final Map<Activity, BackInterceptorRegistry> REGISTRIES = new WeakHashMap<>();
    private final List<BackInterceptor> interceptors = new ArrayList<>();

    /**
     * Being synchronized keeps two first calls from creating two registries for one activity.
     */
    public static synchronized BackInterceptorRegistry of(Activity activity) {
        BackInterceptorRegistry registry = REGISTRIES.get(activity);
        if (registry == null) {
            registry = new BackInterceptorRegistry();
            REGISTRIES.put(activity, registry);
        }
        return registry;
    }

    public void addInterceptor(BackInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /*任一拦截器拦截即为拦截*/
    public boolean shouldIntercept() {
        // Stops at the first interceptor that returns true; an empty list never intercepts.
        for (BackInterceptor interceptor : interceptors) {
            if (interceptor.shouldIntercept()) {
                return true;
            }
        }
        return false;
    }
}
