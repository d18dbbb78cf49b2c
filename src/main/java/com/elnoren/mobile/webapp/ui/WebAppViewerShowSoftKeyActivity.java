/*
 * Hosts the same web fragment, created through newSoftKeyInstance, with the same fallback from
 * url, title and extras intent extras when no parcelled params are given. It has no Bluetooth,
 * orientation or broadcast handling. Back goes to web history first, then to a double-back exit
 * when systemBtnCanBack is 1, otherwise to the default. A 20565 result with goBack set finishes
 * the page and passes its data on.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import common.core.activity.BaseAppActivity;
import common.core.base.app.AppManager;
import common.tools.ui.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WebAppViewerShowSoftKeyActivity extends BaseAppActivity {
    public WebAppViewerFragment fragment;
    public int exitClickCount;
    public Timer exitTimer = new Timer();
    public WebViewerParams viewerParams;

    public WebAppViewerFragment getFragment() {
        // Builds a new fragment on every call, so onCreate calls it once and keeps the result in
        // fragment.
        return WebAppViewerFragment.newSoftKeyInstance(viewerParams);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        viewerParams = getIntent().getParcelableExtra("webViewerParams");
        // Without parcelled params or a non-empty url, viewerParams stays null and no fragment is
        // attached.
        if (viewerParams == null) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String extras =  getIntent().getStringExtra("extras");
                String title =  getIntent().getStringExtra("title");
                viewerParams = new WebViewerParams();
                viewerParams.setUrl(url);
                viewerParams.setTitle(title);
                viewerParams.setExtras(extras);
                viewerParams.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
            }
        }
        if (viewerParams != null) {
            fragment = getFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        exitTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the goBack flag is honoured here; the level and value extras handled by
        // WebAppViewerActivity are not read.
        if (requestCode == 20565
                && data != null) {
                boolean goBack = data.getBooleanExtra("goBack", false);
                if (goBack) {
                    setResult(RESULT_OK, data);
                    finish();
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Web history wins over exiting; a null fragment goes straight to the exit or default
        // path.
        if (fragment != null && fragment.canGoBack()) { // 返回网页上一页
            fragment.onBackPressed();
            return;
        }
        if (viewerParams != null && viewerParams.getSystemBtnCanBack() == 1) {
            exitOnDoubleBack();
        } else  {
            super.onBackPressed();
        }
    }

    private void exitOnDoubleBack() {
        // Same two-second double-press rule as WebAppViewerActivity: a second press within the
        // window exits the app, and the Timer is recreated after cancel because a cancelled one
        // cannot schedule again.
        exitClickCount++;
        if (exitClickCount >= 2) {
            AppManager.getInstance().exitApp();
            exitClickCount = 0;
            return;
        }
        ToastUtil.show(this, R.string.hint_app_exit);
        exitTimer.cancel();
        exitTimer = new Timer();
        exitTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                exitClickCount = 0;
            }
        }, 2000);
    }
}
