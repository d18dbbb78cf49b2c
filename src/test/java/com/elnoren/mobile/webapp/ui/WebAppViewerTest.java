/*
 * Exercises the viewer activities end to end under Robolectric. Each test builds an activity from
 * an intent and reaches its fragment, WebView shadow and window.client bridge through the helpers.
 * It then plays keys, touches, broadcasts, Bluetooth scan callbacks and activity results against
 * that activity. Most assertions compare the last evaluated JavaScript with event(), which
 * rebuilds the exact string sendClientEvent produces, so that format must change in both places.
 * The Bluetooth tests share the default adapter's shadow, and the exit test relies on real time
 * passing.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import common.core.base.permission.BroadcastPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of SCOPE.md, each through a viewer started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppViewerTest {
    /**
     * Never fetched; ShadowWebView only records the urls it is asked to load.
     */
    private static final String PAGE = "file:///tmp/page.html";

    private static WebViewerParams params(String title) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(PAGE);
        params.setTitle(title);
        // Every page built by this helper has the bridge on, so client() finds window.client.
        params.setUseClientTool(1);
        return params;
    }

    private static <T extends Activity> T start(Class<T> viewer, Intent extras) {
        // setClass points the given extras intent at the viewer, and setup() runs the whole launch
        // lifecycle before the test touches the activity.
        return Robolectric.buildActivity(viewer, extras.setClass(RuntimeEnvironment.getApplication(), viewer)).setup().get();
    }

    private static WebAppViewerActivity open(WebViewerParams params) {
        // Passes the params as one Parcelable under webViewerParams, unlike the loose extras of
        // the first test.
        return start(WebAppViewerActivity.class, new Intent().putExtra("webViewerParams", params));
    }

    private static WebView webView(WebAppViewerFragment fragment) {
        // Relies on the fragment's view holding the WebView as its first child.
        return (WebView) ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    private static ShadowWebView web(WebAppViewerFragment fragment) {
        return shadowOf(webView(fragment));
    }

    private static WebAppViewerFragment.ClientBridge client(WebAppViewerFragment fragment) {
        // Returns the object the fragment registered as "client"; it is only there when
        // useClientTool was 1.
        return (WebAppViewerFragment.ClientBridge) web(fragment).getJavascriptInterface("client");
    }

    private static String event(String name, String data) {
        // Must stay identical to the string built in sendClientEvent, because assertions compare
        // whole strings.
        return "window.onClientEvent && window.onClientEvent(" + JSONObject.quote(name) + ", " + JSONObject.quote(data) + ")";
    }

    private static void broadcast(Activity activity, Intent intent) {
        // Sends with the app's broadcast permission, which receivers requiring it need. It then
        // idles the main looper so those receivers run before the next assertion.
        activity.sendBroadcast(intent, BroadcastPermission.get(activity));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePageOfTheLooseExtrasAndNoPageWithoutUrl() {
        // Loose url, extras and useClientTool extras are accepted in place of a WebViewerParams.
        WebAppViewerActivity viewer = start(WebAppViewerActivity.class,
                new Intent().putExtra("url", PAGE).putExtra("extras", "{\"k\":1}").putExtra("useClientTool", 1));
        assertEquals(PAGE, web(viewer.fragment).getLastLoadedUrl());
        assertEquals("{\"k\":1}", client(viewer.fragment).getExtras());

        // An empty url yields no fragment, and back then simply finishes.
        WebAppViewerActivity empty = start(WebAppViewerActivity.class, new Intent().putExtra("url", ""));
        assertNull(empty.fragment);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void rotationReachesThePageOnlyWithSystemAutoRotate() {
        // Turns on the system auto-rotate setting; together with autoRotateFlag 1, the viewer is
        // expected to follow the sensor.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        WebViewerParams params = params("page");
        params.setAutoRotateFlag(1);
        WebAppViewerActivity viewer = open(params);
        // 90 degrees is expected to give rotation 3 and reverse landscape, and to reach the page
        // as a CLIENT_ORIENTATION_EVENT.
        viewer.orientationListener.onOrientationChanged(90);
        assertEquals(event("CLIENT_ORIENTATION_EVENT", "{\"orientation\":3}"), web(viewer.fragment).getLastEvaluatedJavascript());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, viewer.getRequestedOrientation());
        // A reading of 45 is expected to leave rotation at 3.
        viewer.orientationListener.onOrientationChanged(45);
        assertEquals(3, viewer.rotation);

        // With the system setting off and the flag unset, 270 still sets rotation to 1, but
        // nothing is sent and the orientation stays unspecified.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        WebAppViewerActivity fixed = open(params("page"));
        fixed.orientationListener.onOrientationChanged(270);
        assertEquals(1, fixed.rotation);
        assertNull(web(fixed.fragment).getLastEvaluatedJavascript());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, fixed.getRequestedOrientation());
    }

    @Test
    public void volumeKeysGoToThePageOnlyWhenEnabled() {
        WebViewerParams params = params("page");
        params.setVolumeEnable(1);
        WebAppViewerActivity viewer = open(params);
        // Volume up and down are consumed and reported to the page as status 1 and 2.
        assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(event("CLIENT_VOLUME_CONTROL", "{\"status\":1}"), web(viewer.fragment).getLastEvaluatedJavascript());
        assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(event("CLIENT_VOLUME_CONTROL", "{\"status\":2}"), web(viewer.fragment).getLastEvaluatedJavascript());

        WebAppViewerActivity system = open(params("page"));
        // Without volumeEnable, the key is left to the system: onKeyDown returns false and no
        // script runs.
        assertFalse(system.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(web(system.fragment).getLastEvaluatedJavascript());
    }

    @Test
    public void backKeyGoesToThePageWhileItHasTakenOverBack() {
        WebAppViewerActivity viewer = open(params("page"));
        // Once the page takes over back, the back key goes to the page as CLIENT_BACK_EVENT
        // instead of to the activity.
        client(viewer.fragment).interceptBack(true);
        assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(event("CLIENT_BACK_EVENT", "{}"), web(viewer.fragment).getLastEvaluatedJavascript());
        client(viewer.fragment).interceptBack(false);
        // Releasing back clears the activity's handler.
        assertNull(viewer.backPressHandler);
    }

    @Test
    public void backGoesThroughWebHistoryThenClosesThePage() {
        WebAppViewerActivity viewer = open(params("page"));
        // While the page has history, back only steps the WebView back.
        web(viewer.fragment).setCanGoBack(true);
        viewer.onBackPressed();
        assertEquals(1, web(viewer.fragment).getGoBackInvocations());
        assertFalse(viewer.isFinishing());
        web(viewer.fragment).setCanGoBack(false);
        // Without history, back tells the page it is closing and then finishes.
        viewer.onBackPressed();
        assertEquals(event("CLIENT_CLOSE_EVENT", "{}"), web(viewer.fragment).getLastEvaluatedJavascript());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsExitsTheApp() throws InterruptedException {
        // A second open viewer, which the exit must finish too.
        WebAppViewerActivity other = open(params("other"));
        WebViewerParams params = params("page");
        params.setSystemBtnCanBack(1);
        WebAppViewerActivity viewer = open(params);
        // The first back only shows the exit hint.
        viewer.onBackPressed();
        assertEquals(viewer.getString(R.string.hint_app_exit), ShadowToast.getTextOfLatestToast());
        // Waits past the two-second window, so the next back counts as a first press again and
        // shows a second hint instead of exiting.
        Thread.sleep(2300);
        viewer.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(viewer.isFinishing());
        // An immediate second press finishes every open activity, the other viewer included.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing() && other.isFinishing());
    }

    @Test
    public void swipeFromTheLeftEdgeClosesUnlessThePageHasHistory() {
        WebAppViewerActivity viewer = open(params("page"));
        web(viewer.fragment).setCanGoBack(true);
        // A page with history blocks the swipe.
        swipe(viewer);
        assertFalse(viewer.isFinishing());
        web(viewer.fragment).setCanGoBack(false);
        // The value set by the page is returned when the swipe closes it.
        client(viewer.fragment).setResult("swiped");
        swipe(viewer);
        assertTrue(viewer.isFinishing());
        assertEquals("swiped", shadowOf(viewer).getResultIntent().getStringExtra("value"));
    }

    private static void swipe(Activity activity) {
        float width = activity.getResources().getDisplayMetrics().widthPixels;
        // Goes down 2 px from the left edge, well inside the 24 dp strip, and lifts at 80% of the
        // width, 20 px lower. dx is then far more than a third of the width and larger than dy, so
        // the swipe closes unless something intercepts.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, width * 0.8f, 120, 0));
    }

    private static ScanResult result(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // An RSSI of -60 with no scan record; later the test expects it stored as the string
        // "-60".
        return new ScanResult(device, null, -60, 0L);
    }

    @Test
    public void checkInPageScansSavesEachDeviceOnceAndStopsOnBack() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An enabled adapter lets the viewer start scanning as soon as it opens.
        shadowOf(adapter).setEnabled(true);
        WebViewerParams params = params("考勤打卡");
        params.setSystemBtnCanBack(1);
        WebAppViewerActivity viewer = open(params);
        // Takes the first scan callback the viewer registered and feeds results through it.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // A found device reaches the page with code 1004 and its name as the message.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(adapter, "AA:BB:CC:DD:EE:01", "门禁"));
        assertEquals(event("CLIENT_BLUETOOTH_EVENT", "{\"code\":1004,\"message\":\"门禁\"}"), web(viewer.fragment).getLastEvaluatedJavascript());
        // Repeating the first address and adding a second leaves two saved entries, so each
        // address is saved once.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(adapter, "AA:BB:CC:DD:EE:01", "门禁"));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(adapter, "AA:BB:CC:DD:EE:02", "前台"));
        JSONArray saved = new JSONArray(client(viewer.fragment).getBluetoothList());
        assertEquals(2, saved.length());
        assertEquals("-60", new JSONObject(saved.getString(0)).getString("rssi"));

        // Back is expected to stop the scan, send code 1003 to the page and clear the saved list,
        // which then reads as the empty default.
        viewer.onBackPressed();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertEquals(event("CLIENT_BLUETOOTH_EVENT", "{\"code\":1003}"), web(viewer.fragment).getLastEvaluatedJavascript());
        assertEquals("", client(viewer.fragment).getBluetoothList());
        // A failure reported after stopping still shows a toast; the test expects two toasts in
        // all by this point.
        scan.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        assertEquals(2, ShadowToast.shownToastCount());

        // A second viewer is finished and destroyed before Bluetooth turns on, and its scanner
        // must stay idle afterwards.
        ActivityController<WebAppViewerActivity> closed = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent(viewer, WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup();
        closed.get().finish();
        closed.destroy();
        Intent state = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        broadcast(viewer, state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertFalse(closed.get().bluetoothScanner.isScanning());
    }

    @Test
    public void bluetoothOffPromptsAndTheAdapterStateDrivesTheScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts disabled, so opening is expected to ask for Bluetooth to be enabled.
        WebAppViewerActivity viewer = open(params("蓝牙打卡"));
        ShadowActivity.IntentForResult prompt = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        assertEquals(WebAppViewerActivity.REQUEST_BLUETOOTH_CODE, prompt.requestCode);
        // The request must be started without FLAG_ACTIVITY_NEW_TASK so that its result comes back
        // to this activity.
        assertEquals(0, prompt.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        shadowOf(adapter).setEnabled(true);
        Intent state = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Adapter state broadcasts drive the scanner: on starts it and off stops it.
        broadcast(viewer, state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(viewer.bluetoothScanner.isScanning());
        shadowOf(adapter).setEnabled(false);
        broadcast(viewer, state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertFalse(viewer.bluetoothScanner.isScanning());
        // Refusing the enable request finishes the viewer.
        shadowOf(viewer).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void resultsOfOpenedPagesUnwindLayersOrReachThePage() {
        WebAppViewerActivity viewer = open(params("page"));
        // With request code 20565, a level of 0 is ignored and a value goes to the page as
        // CLIENT_WEB_EXTRAINFO. A level of 2 finishes this page and passes level 1 up to its
        // opener.
        viewer.onActivityResult(20565, Activity.RESULT_OK, new Intent().putExtra("level", 0));
        viewer.onActivityResult(20565, Activity.RESULT_OK, new Intent().putExtra("value", "{\"id\":7}"));
        assertEquals(event("CLIENT_WEB_EXTRAINFO", "{\"id\":7}"), web(viewer.fragment).getLastEvaluatedJavascript());
        assertFalse(viewer.isFinishing());
        viewer.onActivityResult(20565, Activity.RESULT_OK, new Intent().putExtra("level", 2));
        assertTrue(viewer.isFinishing());
        assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("level", -1));

        WebAppViewerActivity goBack = open(params("page"));
        // goBack true finishes the page.
        goBack.onActivityResult(20565, Activity.RESULT_OK, new Intent().putExtra("goBack", true));
        assertTrue(goBack.isFinishing());
        WebAppViewerActivity passUp = open(params("page"));
        // Another request code finishes the page and passes the result's extras up unchanged.
        passUp.onActivityResult(34928, Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        assertTrue(passUp.isFinishing());
        assertEquals("v", shadowOf(passUp).getResultIntent().getStringExtra("k"));
    }

    /**
     * Stands in for the device's media provider, which the framework asks to scan the camera file
     * when the chooser starts.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any call with a fixed content uri under EXTRA_STREAM; the other methods do
            // nothing.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void fileChooserAnswersThePageOnce() {
        // Registers MediaProvider under MediaStore.AUTHORITY before any chooser starts.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        WebAppViewerActivity viewer = open(params("page"));
        WebAppViewerFragment.WebClient client = viewer.fragment.getWebClient();
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/1");
        // Collects the page's answers in a list; the null chooser params do no harm because the
        // client never reads them.
        client.onShowFileChooser(webView(viewer.fragment), answers::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(12, chooser.requestCode);
        // The picked uri is answered once, and the second, cancelled result for the same chooser
        // adds nothing.
        shadowOf(viewer).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(viewer).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertEquals(picked, answers.get(0)[0]);

        client.onShowFileChooser(webView(viewer.fragment), answers::add, null);
        // Cancelling a new chooser answers null.
        shadowOf(viewer).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));

        client.onShowFileChooser(webView(viewer.fragment), answers::add, null);
        File photo = new File(client.getCameraFilePath());
        // A successful result without an intent answers with the camera file.
        shadowOf(viewer).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photo), answers.get(2)[0]);

        client.onShowFileChooser(webView(viewer.fragment), answers::add, null);
        photo = new File(client.getCameraFilePath());
        // A successful result with an empty intent also falls back to the camera file.
        shadowOf(viewer).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Uri.fromFile(photo), answers.get(3)[0]);
    }

    @Test
    public void refreshBroadcastWithThePermissionReloadsThePage() {
        WebAppViewerActivity viewer = open(params("page"));
        // The MAP_ACTIVITY_NAME broadcast reloads the page once and sends a type 1 refresh.
        broadcast(viewer, new Intent(WebAppViewerActivity.MAP_ACTIVITY_NAME));
        assertEquals(1, web(viewer.fragment).getReloadInvocations());
        assertEquals(event("CLIENT_REFRESH_EVENT", "{\"type\":1}"), web(viewer.fragment).getLastEvaluatedJavascript());
    }

    @Test
    public void finishIsHeldByThePageAndReturnsItsResult() {
        WebAppViewerActivity viewer = open(params("page"));
        client(viewer.fragment).interceptBack(true);
        // While the page intercepts back, finish() is held off.
        viewer.finish();
        assertFalse(viewer.isFinishing());
        client(viewer.fragment).interceptBack(false);
        // Once released, the page's result comes back as RESULT_OK with a value extra.
        client(viewer.fragment).setResult("done");
        viewer.finish();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals("done", shadowOf(viewer).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void softKeyViewerResizesGoesBackAndExits() {
        WebViewerParams params = params("page");
        params.setSystemBtnCanBack(1);
        WebAppViewerShowSoftKeyActivity viewer = start(WebAppViewerShowSoftKeyActivity.class, new Intent().putExtra("webViewerParams", params));
        assertEquals(PAGE, web(viewer.fragment).getLastLoadedUrl());
        // Only the adjust bits are compared, because the soft input mode also carries state bits.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                viewer.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        web(viewer.fragment).setCanGoBack(true);
        viewer.onBackPressed();
        assertEquals(1, web(viewer.fragment).getGoBackInvocations());
        web(viewer.fragment).setCanGoBack(false);
        // Without history, systemBtnCanBack 1 makes the first back only warn, and the immediate
        // second back finishes.
        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());

        WebAppViewerShowSoftKeyActivity empty = start(WebAppViewerShowSoftKeyActivity.class, new Intent().putExtra("url", ""));
        // A soft key viewer without a url still finishes on a goBack result.
        empty.onActivityResult(20565, Activity.RESULT_OK, new Intent().putExtra("goBack", true));
        assertTrue(empty.isFinishing());
        WebAppViewerShowSoftKeyActivity closed = start(WebAppViewerShowSoftKeyActivity.class, new Intent());
        // With no extras at all, back finishes directly.
        closed.onBackPressed();
        assertTrue(closed.isFinishing());
    }
}
