/*
 * Runs one viewer from the command line under Robolectric. It picks the activity from the viewer
 * property and passes url, title and useClientTool as loose intent extras. It then drives the
 * activity through its launch lifecycle and prints whether the fragment got attached and which url
 * its WebView loaded.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric stands in for Android and starts a viewer as Android would.
 * mvn test -Dtest=ViewerLaunch -Durl=... [-Dtitle=...] [-DuseClientTool=1] [-Dviewer=softkey]
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerLaunch {
    @Test
    public void launch() {
        // Any viewer value other than "softkey", or none at all, picks WebAppViewerActivity.
        boolean softKey = "softkey".equals(System.getProperty("viewer"));
        Class<? extends Activity> viewer = softKey ? WebAppViewerShowSoftKeyActivity.class : WebAppViewerActivity.class;
        // A missing url or title is put as a null extra. useClientTool defaults to "0" and must
        // parse as an integer, or parseInt throws.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer)
                .putExtra("url", System.getProperty("url"))
                .putExtra("title", System.getProperty("title"))
                .putExtra("useClientTool", Integer.parseInt(System.getProperty("useClientTool", "0")));
        // setup() runs create, start, resume and the visible step, as a real launch would.
        Activity activity = Robolectric.buildActivity(viewer, intent).setup().get();
        WebAppViewerFragment fragment = softKey
                ? ((WebAppViewerShowSoftKeyActivity) activity).fragment : ((WebAppViewerActivity) activity).fragment;
        System.out.println("viewer: " + viewer.getSimpleName());
        System.out.println("fragment attached: " + (fragment != null && fragment.isAdded()));
        if (fragment != null) {
            // Reads the WebView as the first child of the fragment's view.
            System.out.println("loaded url: " + shadowOf((WebView) ((ViewGroup) fragment.getView()).getChildAt(0)).getLastLoadedUrl());
        }
    }
}
