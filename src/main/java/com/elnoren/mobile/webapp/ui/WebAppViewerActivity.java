/*
 * Hosts a web page fragment built from parcelled WebViewerParams, or from loose url, title and
 * extras intent extras, and bridges device input into that page. Physical orientation changes and
 * volume keys become client events sent through the fragment. Back presses go first to a
 * registered BackPressHandler, then to web history, then to double-back exit or the PageCloser.
 * For pages titled as Bluetooth or attendance check-in, a BLE scan runs on resume, restarts when
 * the adapter turns on and stops when it turns off, and the merged, deduplicated device list is
 * stored as a JSON string in preferences under BLUETOOTHSQLITE. onCreate creates the scanner,
 * Bluetooth manager, receiver and PageCloser that onDestroy later releases.
 */
package com.elnoren.mobile.webapp.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.ValueCallback;

import bluetoothdevice.manager.BluetoothManager;
import bluetoothdevice.service.DeviceService;

import ble.event.BluetoothEvent;
import ble.log.BleLog;
import ble.model.ScanResultItem;
import ble.scan.ScanContract;
import ble.scanner.BleScanner;

import com.alibaba.fastjson.JSON;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import common.core.base.app.AppManager;
import common.core.base.app.BaseSwipeActivity;
import common.core.base.app.backpress.BackInterceptor;
import common.core.base.app.backpress.BackInterceptorRegistry;
import common.core.base.permission.BroadcastPermission;
import common.core.log.util.LogUtil;
import common.core.mobile.prefs.PreferenceUtil;
import common.core.mobile.webapp.PageCloser;
import common.core.mobile.webapp.back.BackPressHandler;
import common.core.mobile.webapp.back.BackPressHandlerHost;
import common.tools.ui.KeyboardUtil;
import common.tools.ui.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppViewerActivity extends BaseSwipeActivity implements BackPressHandlerHost, ScanContract.Callback {
    /**
     * 请求蓝牙开启
     */
    public static final int REQUEST_BLUETOOTH_CODE = 250;
    /**
     * Used as the broadcast action that registerViewerReceiver listens for; receiving it reloads
     * the page's web client.
     */
    public static final String MAP_ACTIVITY_NAME = "com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity";

    public WebAppViewerFragment fragment;
    /**
     * Counts back presses inside the two-second exit window of exitOnDoubleBack; the timer task
     * resets it to 0.
     */
    public int exitClickCount;
    public Timer exitTimer = new Timer();

    public PageCloser pageCloser;
    public ViewerReceiver receiver;
    public WebViewerParams viewerParams;
    public Handler handler = new Handler();

    public BackPressHandler backPressHandler;
    public OrientationListener orientationListener;

    /*蓝牙*/
    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on devices without Bluetooth, so callers check
        // isBluetoothSupported first, as onResume does.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public BluetoothManager bluetoothManager;
    /**
     * STATE_OFF stops the scan directly, while STATE_ON posts startScanIfNeeded to the UI thread;
     * other states such as turning on or off are ignored.
     */
    public BluetoothManager.StateListener bluetoothStateListener = new BluetoothManager.StateListener() {
        @Override
        public void onStateChanged(int state) {
            switch (state) {
                case BluetoothAdapter.STATE_OFF://蓝牙已关闭
                    stopScan();
                    break;
                case BluetoothAdapter.STATE_ON://蓝牙已开启
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startScanIfNeeded();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    public ScanContract.Scanner bluetoothScanner = null;//初始化的蓝牙对象
    /**
     * Holds only the latest snapshot from the scanner, while deviceList accumulates and
     * deduplicates every snapshot for the life of the activity.
     */
    public List<ScanResultItem> scannedDevices = null;//蓝牙结果集
    public List<ScanResultItem> deviceList = new ArrayList<>();

    public PageCloser getPageCloser() {
        return pageCloser;
    }

    public WebAppViewerFragment createFragment() {
        // Only called after viewerParams is known to be non-null; the page id comes from its own
        // intent extra.
        return WebAppViewerFragment.newInstance(getIntent().getStringExtra("WebAppViewerFragment_pageId"), viewerParams);
    }

    @Override
    public void setBackPressHandler(BackPressHandler backPressHandler) {
        this.backPressHandler = backPressHandler;
    }

    public BackInterceptor backPressInterceptor = new BackInterceptor() {
        @Override
        public boolean shouldIntercept() {
            // Returns false when no fragment was created, so interception happens only while the
            // page has web history or asks for it.
            if (fragment != null && (fragment.canGoBack() || fragment.shouldInterceptBack())) {
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        //注册webview后退键拦截器
        BackInterceptorRegistry.of(this).addInterceptor(backPressInterceptor);
        pageCloser = new PageCloser(this);
        receiver = new ViewerReceiver();
        // Read once at creation; orientation events reach the page only when system auto-rotate
        // was on at that moment.
        autoRotateFlag = isSystemAutoRotateOpen();
        viewerParams = getIntent().getParcelableExtra("webViewerParams");
        /*获取页面地址*/
        if (viewerParams == null) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String extras = getIntent().getStringExtra("extras");
                String title = getIntent().getStringExtra("title");
                viewerParams = new WebViewerParams();
                viewerParams.setUrl(url);
                viewerParams.setTitle(title);
                viewerParams.setExtras(extras);
                // A missing useClientTool extra defaults to 0.
                viewerParams.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
            }
        }
        //初始化后默认根据真实物理方向切换
        orientationListener = new OrientationListener(this);
        // The listener is enabled only when the device can report orientation; otherwise rotation
        // stays 0 and no orientation events are sent.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
        if (viewerParams != null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        registerViewerReceiver();

        /*蓝牙*/
        bluetoothScanner = new BleScanner(this);//实例化对象
        /*启动蓝牙服务*/
        startService(new Intent(this, DeviceService.class));
        /*注册蓝牙状态监听器*/
        bluetoothManager = new BluetoothManager(this).setStateListener(bluetoothStateListener);
    }

    /*是否开启了系统自动旋转*/
    private boolean isSystemAutoRotateOpen() {
        boolean rotateOpen = false;
        try {
            // A value of 1 means auto-rotate is on; a missing setting is treated as off.
            rotateOpen = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return rotateOpen;
    }

    /*自动旋转 和 按键控制音量*/
    public boolean autoRotateFlag = false;
    public int rotation = 0; // 0：竖屏、1：横屏(270°)、2：反向竖屏(180°)、3：反向横屏(90°)

    private void notifyOrientationChanged() {
        // For example, turning the phone to about 270° sets rotation to 1 and sends
        // {"orientation":1}.
        if (autoRotateFlag && fragment != null) {
            fragment.sendClientEvent(
                    "CLIENT_ORIENTATION_EVENT",
                    buildOrientationJson(rotation));
        }
    }

    /*自动旋转*/
    private void applyRequestedOrientation() {
        // Maps the 0 to 3 codes of rotation to a fixed requested orientation; no other value is
        // ever assigned.
        switch (rotation) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }

    }

    /**
     * 方向事件
     *
     * @param orientation 当前方向
     * @return String
     */
    private String buildOrientationJson(int orientation) {
        JSONObject object = new JSONObject();
        try {
            object.put("orientation", orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /*注册广播接收器*/
    public void registerViewerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MAP_ACTIVITY_NAME);
        // Only senders holding the permission from BroadcastPermission.get can reach the receiver.
        this.registerReceiver(receiver, filter, BroadcastPermission.get(this), null);
    }

    @Override
    public void finish() {
        // The stored device list is cleared and an active PageCloser is closed even when the
        // fragment then refuses to finish.
        PreferenceUtil.putString(this, BLUETOOTHSQLITE, "");
        PageCloser pageCloser = getPageCloser();
        if (pageCloser != null && pageCloser.isActive()) {
            pageCloser.close();
        }


        // fragment.canFinish can veto the close entirely, in which case super.finish is skipped.
        if (fragment != null && !fragment.canFinish()) {
            return;
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Pairs with the unconditional registration in onCreate.
        unregisterReceiver(receiver);
        if (orientationListener != null) {
            orientationListener.disable();
        }

        pageCloser.release();
        // Cancels any pending reset of exitClickCount so the timer thread ends with the activity.
        exitTimer.cancel();
        stopScan();
        // Detaching the listener keeps a later STATE_ON from restarting a scan after destroy.
        bluetoothManager.setStateListener(null);
        super.onDestroy();

    }

    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            // The bands leave dead zones, so an angle such as 30° or 120° keeps the previous
            // rotation. ORIENTATION_UNKNOWN (-1), reported when the phone lies flat, satisfies
            // orientation < 20 and therefore counts as portrait.
            if (orientation > 350 || orientation < 20) {//手机平放时，检测不到有效的角度
                // Returning early when nothing changed skips both the client event and the
                // orientation request below.
                if (rotation == 0) {
                    return;
                }
                rotation = 0;
                notifyOrientationChanged();
            } else if (orientation > 70 && orientation < 110) {//反向横屏
                if (rotation == 3) {
                    return;
                }
                rotation = 3;
                notifyOrientationChanged();
            } else if (orientation > 160 && orientation < 200) {//反向竖屏
                if (rotation == 2) {
                    return;
                }
                rotation = 2;
                notifyOrientationChanged();
            } else if (orientation > 250 && orientation < 290) {//正向横屏
                if (rotation == 1) {
                    return;
                }
                rotation = 1;
                notifyOrientationChanged();
            }
            // Reached after a rotation change or when the angle falls in a dead zone, in which
            // case the current rotation is applied again; screen locking follows the page's own
            // autoRotateFlag, not the system setting.
            if (viewerParams != null) {
                if (viewerParams.getAutoRotateFlag() == 1) { // 自动旋转
                    applyRequestedOrientation();
                }
            }

        }
    }

    /**
     * 按键事件，音量+ 时 status 为 1，音量- 时 status 为 2
     *
     * @param keyCode 按键码
     * @return String
     */
    private String buildVolumeJson(int keyCode) {
        // Only called with the two volume keys; any other key would yield "{}".
        JSONObject object = new JSONObject();
        try {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                object.put("status", 1);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                object.put("status", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕获返回键，但不包含左上角的返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Without a handler, the default key handling runs and eventually reaches
            // onBackPressed.
            BackPressHandler handler = backPressHandler;
            return handler != null ? handler.handleBackPress() : super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//按下音量+
            /*return false; 按键事件不会被消费 会影响系统音量*/
            if (fragment != null && viewerParams != null) {
                if (viewerParams.getVolumeEnable() == 1) {
                    fragment.sendClientEvent("CLIENT_VOLUME_CONTROL", buildVolumeJson(keyCode));
                    return true;
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {//按下音量-
            if (fragment != null && viewerParams != null) {
                if (viewerParams.getVolumeEnable() == 1) {
                    fragment.sendClientEvent("CLIENT_VOLUME_CONTROL", buildVolumeJson(keyCode));
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // Check-in pages are recognised by exact title match; leaving one stops scanning and posts
        // BluetoothEvent 1003.
        if (fragment != null && ("蓝牙打卡（测试）".equals(fragment.viewerParams.getTitle())
                || "蓝牙打卡".equals(fragment.viewerParams.getTitle())
                || "考勤打卡".equals(fragment.viewerParams.getTitle()))) {
            stopScan();
            EventBus.getDefault().post(new BluetoothEvent(1003));
        }
        //清空保存的蓝牙列表
        PreferenceUtil.putString(this, BLUETOOTHSQLITE, "");

        // hideSoftInput needs a view, so an unattached one is used when nothing has focus.
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        KeyboardUtil.hideSoftInput(this, view);
        // The order is web history first, then double-back exit when systemBtnCanBack is 1, then
        // onClosePage and an active PageCloser, and only then the default back behaviour.
        if (fragment != null && !fragment.isFinishing() && fragment.canGoBack()) { // 返回网页上一页
            fragment.onBackPressed();
            return;
        }

        if (viewerParams != null) {
            if (viewerParams.getSystemBtnCanBack() == 1) {
                exitOnDoubleBack();
                return;
            }
        }

        if (fragment != null && !fragment.isFinishing()) {
            fragment.onClosePage();
        }
        // An active PageCloser handles the close itself, so super.onBackPressed is not called.
        if (pageCloser.isActive()) {
            pageCloser.close();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onSwipeToCloseBefore() {
        // Runs before a swipe closes the activity, letting an active PageCloser close first.
        PageCloser closer = getPageCloser();
        if (closer.isActive()) {
            closer.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragment != null && ("蓝牙打卡（测试）".equals(fragment.viewerParams.getTitle())
                || "蓝牙打卡".equals(fragment.viewerParams.getTitle())
                || "考勤打卡".equals(fragment.viewerParams.getTitle()))) {
            // The prompt result returns under REQUEST_BLUETOOTH_CODE. startScanIfNeeded does
            // nothing while Bluetooth is off, so once the user turns it on the scan starts through
            // the state listener.
            if (isBluetoothSupported() && !isBluetoothEnabled()) {
                //提示用户开启蓝牙
                requestBluetoothEnable();
            }
            startScanIfNeeded();
        }
    }
    /*以下是蓝牙的相关方法*/

    @Override
    public void notifyDataSetChanged() {
        // Scanner callbacks are moved onto the UI thread before results are read and stored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onScanResultsChanged();
            }
        });
    }

    @Override
    public void onResult(final int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-zero code is shown as a toast; code 0 posts BluetoothEvent 1004 carrying
                // the message.
                if (code != 0) {
                    ToastUtil.showText(WebAppViewerActivity.this, message);
                } else {

                    EventBus.getDefault().post(new BluetoothEvent(1004).setMessage(message));
                }
            }
        });
    }

    public static final String BLUETOOTHSQLITE = "bluetoothlist";
    /**
     * 去重
     */
    public static List<ScanResultItem> dedupeDevices(List<ScanResultItem> list) {
        // Duplicates are decided by ScanResultItem equality. The list is rewritten in place in
        // HashSet order, so the original order is lost, and the same list is returned.
        HashSet<ScanResultItem> uniqueDevices = new HashSet<>(list);
        list.clear();
        list.addAll(uniqueDevices);
        return list;
    }

    /**
     * 合并扫描结果，按 name、mac、rssi 打包后保存
     */
    private void publishDeviceList(List<ScanResultItem> scanResults) {
        // An empty snapshot leaves the stored value untouched.
        if (!scanResults.isEmpty()) {
            deviceList.addAll(scanResults);
            dedupeDevices(deviceList);//deviceList去重
            List<String> listJSON = new ArrayList<>();
            // One JSONObject is reused: each pass overwrites its keys and adds its string form, so
            // every list entry is a separate string. A device with a null name leaves no "name"
            // key, because put with null removes the mapping.
            JSONObject object = new JSONObject();
        for (ScanResultItem result : deviceList) {
            String name = result.getDevice().getName();
            String mac = result.getDevice().getAddress();
            int rssi = result.getRssi();
            try {
                object.put("name", name);
                object.put("mac", mac);
                // RSSI is stored as a string, for example -60 becomes "-60".
                object.put("rssi", rssi + "");
                listJSON.add(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            // Stored as a JSON array of JSON strings, for example
            // ["{\"name\":\"A\",\"mac\":\"…\",\"rssi\":\"-60\"}"].
            PreferenceUtil.putString(this, BLUETOOTHSQLITE, JSON.toJSONString(listJSON));
        }
    }

    @Override
    public void onScanStateChanged(boolean scanning) {

    }

    /**
     * 请求开启蓝牙
     */
    public void requestBluetoothEnable() {
        Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The system enable prompt is started for a result, which returns under
        // REQUEST_BLUETOOTH_CODE.
        enableBluetoothIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(enableBluetoothIntent, REQUEST_BLUETOOTH_CODE);
    }

    public void onScanResultsChanged() {
        if (bluetoothScanner != null) {
            scannedDevices = bluetoothScanner.getResults();
            if (scannedDevices != null) {
                BleLog.d("", "notifyDataSetChanged() len=" + scannedDevices.size());
                publishDeviceList(scannedDevices);
            }
        }
    }

    private void startScanIfNeeded() {
        // The guards keep a repeated resume or STATE_ON callback from starting a second scan.
        if (BluetoothManager.isBluetoothOn() && bluetoothScanner != null && !bluetoothScanner.isScanning()) {
            bluetoothScanner.startScan();
        }
    }

    private void stopScan() {
        if (bluetoothScanner != null) {
            bluetoothScanner.stopScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A "level" extra unwinds a chain of viewers. With level 2, this activity finishes and
        // hands level 1 to its caller, which finishes and hands 0 on, and the viewer that gets 0
        // stays open. Without level, value is forwarded to the page and goBack finishes.
        if (requestCode == 20565
                && data != null) {
            int level = data.getIntExtra("level", -1);
            if (level != -1) {
                if (level > 0) {
                    data.putExtra("level", level - 1);
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else {
                String value = data.getStringExtra("value");
                if (value != null && fragment != null) {
                    fragment.sendClientEvent("CLIENT_WEB_EXTRAINFO", value);
                }
                boolean goBack = data.getBooleanExtra("goBack", false);
                if (goBack) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        } else if (requestCode == 34928) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            if (requestCode == WebAppViewerFragment.REQUEST_FILE_CHOOSER) {
                // A null callback means no upload is pending, so the result is dropped.
                ValueCallback<Uri> callback = fragment.getWebClient().getUploadMessage();
                if (callback == null) return;
                if (resultCode == RESULT_OK) {
                    // A camera capture can return no intent or one without data, so the photo is then
                    // taken from the stored camera file path and announced to the media scanner.
                    Uri uri = data != null ? data.getData() : null;
                    if (uri == null) {
                        // With no stored camera path, the File is built from an empty path, exists
                        // is false and uri stays null.
                        File path = new File(fragment.getWebClient().getCameraFilePath() == null ? "" : fragment.getWebClient().getCameraFilePath());
                        if (path.exists()) {
                            uri = Uri.fromFile(path);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        }

                    }
                    LogUtil.i(WebAppViewerActivity.class.getSimpleName(), "path:" + fragment.getWebClient().getCameraFilePath() + ", " + uri);
                    callback.onReceiveValue(uri);
                    // Clearing the pending callback after delivering a uri or null lets the next
                    // file chooser register a new one.
                    fragment.getWebClient().setUploadMessage(null);
                } else {
                    callback.onReceiveValue(null);
                    fragment.getWebClient().setUploadMessage(null);
                }
            } else if (requestCode == REQUEST_BLUETOOTH_CODE) {
                // 开启蓝牙请求的结果
                if (resultCode != RESULT_OK) {
                    // Declining while Bluetooth is still off closes the page, since scanning
                    // cannot work.
                    if (resultCode == RESULT_CANCELED && !isBluetoothEnabled()) {
                        // 用户不同意开启蓝牙并且蓝牙处于关闭状态，退出
                        finish();
                    }
                }
            }
        }
    }

    private void exitOnDoubleBack() {
        // The first press shows the hint and arms a two-second reset, so a second press inside
        // that window exits the app.
        exitClickCount++;
        if (exitClickCount >= 2) {
            //退出app
            AppManager.getInstance().exitApp();
            exitClickCount = 0;
            return;
        }
        ToastUtil.show(this, R.string.hint_app_exit);
        exitTimer.cancel();
        // A cancelled java.util.Timer cannot schedule again, so a new one is created after each
        // cancel.
        exitTimer = new Timer();
        exitTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                exitClickCount = 0;
            }
        }, 2000);
    }

    public class ViewerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads and notifies the page only when a fragment and its web client exist;
            // otherwise the broadcast is ignored.
            if (fragment != null && fragment.getWebClient() != null) {
                fragment.getWebClient().reload();
                fragment.notifyRefresh(1);
            }
        }
    }
}
