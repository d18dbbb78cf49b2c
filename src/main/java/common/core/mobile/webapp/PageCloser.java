package common.core.mobile.webapp;

import android.app.Activity;
import android.content.Intent;

/**
 * Holds the value a page returns to its opener. While one is set, close() hands it back as the
 * activity's result and finishes the activity.
 */
public class PageCloser {
    private final Activity activity;
    private String value;

    public PageCloser(Activity activity) {
        this.activity = activity;
    }

    public void setResult(String value) {
        this.value = value;
    }

    public boolean isActive() {
        return value != null;
    }

    public void close() {
        Intent data = new Intent().putExtra("value", value);
        value = null;
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public void release() {
        value = null;
    }
}
