package common.core.base.permission;

import android.content.Context;

/**
 * The app's own signature permission for its broadcasts. The manifest declares and uses it.
 */
public class BroadcastPermission {
    public static String get(Context context) {
        return context.getPackageName() + ".permission.BROADCAST";
    }
}
