package common.core.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import common.core.base.app.AppManager;

/**
 * Base of the app's activities. Each one is tracked by AppManager from onCreate to onDestroy.
 */
public class BaseAppActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
