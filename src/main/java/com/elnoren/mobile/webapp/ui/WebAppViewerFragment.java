/*
 * Hosts a web page in a WebView it builds itself and keeps the page in touch with the app. Params
 * arrive through the arguments Bundle and are read again in onAttach. onCreateView then loads the
 * url and, when useClientTool is 1, exposes ClientBridge as window.client. Native happenings are
 * pushed through sendClientEvent into window.onClientEvent: Bluetooth events from EventBus while
 * the fragment is started, plus back, close and refresh. The page answers through the bridge to
 * take over the back key, set a return value, or read its extras and the saved Bluetooth list.
 * WebClient starts the file or camera chooser.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ble.event.BluetoothEvent;

import com.elnoren.mobile.webapp.WebViewerParams;

import common.core.mobile.prefs.PreferenceUtil;
import common.core.mobile.webapp.back.BackPressHandler;
import common.core.mobile.webapp.back.BackPressHandlerHost;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the page of its WebViewerParams in a WebView and talks to it: client events go to
 * window.onClientEvent, and with useClientTool 1 the page gets the bridge named "client".
 */
public class WebAppViewerFragment extends Fragment implements BackPressHandler {
    /**
     * 文件选择请求码
     */
    public static final int REQUEST_FILE_CHOOSER = 12;
    /**
     * Argument keys; ARG_SOFT_KEY is only set by newSoftKeyInstance.
     */
    private static final String ARG_PAGE_ID = "pageId";
    private static final String ARG_PARAMS = "viewerParams";
    private static final String ARG_SOFT_KEY = "softKey";

    /**
     * Public so the hosting activity and tests can read it. newInstance sets it directly, and
     * onAttach sets it again from the arguments, which the framework keeps when the fragment is
     * recreated.
     */
    public WebViewerParams viewerParams;
    private WebView webView;
    private WebClient webClient;
    /**
     * Mirrors the page's last interceptBack call and is false until the page makes one.
     */
    private boolean interceptBack;

    /**
     * Puts the params in the arguments as a Parcelable and also in the field, so the field can be
     * used before the fragment is attached.
     */
    public static WebAppViewerFragment newInstance(String pageId, WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE_ID, pageId);
        args.putParcelable(ARG_PARAMS, params);
        fragment.setArguments(args);
        fragment.viewerParams = params;
        return fragment;
    }

    /*软键盘弹出时页面缩放*/
    public static WebAppViewerFragment newSoftKeyInstance(WebViewerParams params) {
        // Reuses newInstance with no page id and only adds the soft key flag to the same arguments
        // Bundle.
        WebAppViewerFragment fragment = newInstance(null, params);
        fragment.getArguments().putBoolean(ARG_SOFT_KEY, true);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces the field with the value from the arguments. getArguments must not be null
        // here, so the fragment has to come from one of the factories.
        viewerParams = getArguments().getParcelable(ARG_PARAMS);
        if (getArguments().getBoolean(ARG_SOFT_KEY)) {
            // ADJUST_RESIZE shrinks the window's content while the soft keyboard shows, so the
            // page is resized instead of being covered.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a fresh WebView on each view creation; this WebView is what onCreateView returns
        // as the fragment's view.
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing urls
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // Kept in a field so the host can reach the chooser state through getWebClient.
        webClient = new WebClient();
        webView.setWebChromeClient(webClient);
        // Only the value 1 exposes the bridge; pages opened otherwise have no window.client.
        if (viewerParams.getUseClientTool() == 1) {
            webView.addJavascriptInterface(new ClientBridge(), "client");
        }
        // The url is loaded on every onCreateView, so a recreated view starts the page again from
        // the beginning.
        webView.loadUrl(viewerParams.getUrl());
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means Bluetooth events reach the page only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN mode runs the handler on the UI thread, which evaluateJavascript needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(BluetoothEvent event) {
        // Builds for example {"code":1004,"message":"..."}. JSONObject.put with a null message
        // removes the key, so an event without a message gives {"code":1003}.
        JSONObject object = new JSONObject();
        try {
            object.put("code", event.getCode());
            object.put("message", event.getMessage());
        } catch (JSONException e) {
            // On a JSON error, the partly built object is still sent.
            e.printStackTrace();
        }
        sendClientEvent("CLIENT_BLUETOOTH_EVENT", object.toString());
    }

    public WebClient getWebClient() {
        return webClient;
    }

    public boolean canGoBack() {
        // Returns false before onCreateView has built the WebView.
        return webView != null && webView.canGoBack();
    }

    public void onBackPressed() {
        // Needs the WebView to exist, so callers check canGoBack first.
        webView.goBack();
    }

    public boolean shouldInterceptBack() {
        return interceptBack;
    }

    public boolean canFinish() {
        // The page blocks finishing exactly while it intercepts back.
        return !interceptBack;
    }

    public boolean isFinishing() {
        // With no activity attached, the fragment counts as finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public boolean handleBackPress() {
        // Always consumes the key and leaves the reaction to the page.
        sendClientEvent("CLIENT_BACK_EVENT", "{}");
        return true;
    }

    public void onClosePage() {
        sendClientEvent("CLIENT_CLOSE_EVENT", "{}");
    }

    public void notifyRefresh(int type) {
        // A type of 1 gives {"type":1}.
        sendClientEvent("CLIENT_REFRESH_EVENT", "{\"type\":" + type + "}");
    }

    /*通知页面：window.onClientEvent(event, data)*/
    public void sendClientEvent(String event, String data) {
        // Does nothing before the WebView exists. Both arguments pass through JSONObject.quote, so
        // quotes inside them are escaped and data arrives as a JS string that the page must parse
        // itself. For example, ("CLIENT_BACK_EVENT", "{}") becomes window.onClientEvent &&
        // window.onClientEvent("CLIENT_BACK_EVENT", "{}"). The && guard skips the call when the
        // page defines no handler, and the null callback discards the result.
        if (webView != null) {
            webView.evaluateJavascript("window.onClientEvent && window.onClientEvent("
                    + JSONObject.quote(event) + ", " + JSONObject.quote(data) + ")", null);
        }
    }

    /**
     * The page's "client" object.
     */
    public class ClientBridge {
        /*页面接管返回键*/
        @JavascriptInterface
        public void interceptBack(boolean intercept) {
            // The page calls this on the WebView's bridge thread, not the UI thread. The flag is
            // set first. The host then gets this fragment as its back handler while intercepting
            // and null otherwise; a host that is not a BackPressHandlerHost only gets the flag.
            interceptBack = intercept;
            if (getActivity() instanceof BackPressHandlerHost) {
                ((BackPressHandlerHost) getActivity()).setBackPressHandler(intercept ? WebAppViewerFragment.this : null);
            }
        }

        /*关闭页面时返回给上一页的值*/
        @JavascriptInterface
        public void setResult(String value) {
            // Only a WebAppViewerActivity host keeps the value, in its PageCloser, which returns
            // it when the page closes. Any other host drops it.
            if (getActivity() instanceof WebAppViewerActivity) {
                ((WebAppViewerActivity) getActivity()).getPageCloser().setResult(value);
            }
        }

        @JavascriptInterface
        public String getExtras() {
            // Returns the extras string as it came in the params, or null when none was set.
            return viewerParams.getExtras();
        }

        @JavascriptInterface
        public String getBluetoothList() {
            // Reads the list saved under the activity's BLUETOOTHSQLITE key. PreferenceUtil turns
            // a missing key into an empty string.
            return PreferenceUtil.getString(getActivity(), WebAppViewerActivity.BLUETOOTHSQLITE);
        }
    }

    /**
     * Answers the page's file chooser: a picker for any file plus the camera, started with the
     * activity's startActivityForResult, whose onActivityResult hands the result back.
     */
    public class WebClient extends WebChromeClient {
        /**
         * Single-Uri adapter over the page's array callback, exposed through getUploadMessage for
         * whatever delivers the chooser result.
         */
        private ValueCallback<Uri> uploadMessage;
        /**
         * Absolute path that the camera is asked to write to. The tests expect this file as the
         * answer when a successful result carries no data uri.
         */
        private String cameraFilePath;

        public ValueCallback<Uri> getUploadMessage() {
            return uploadMessage;
        }

        public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
            this.uploadMessage = uploadMessage;
        }

        public String getCameraFilePath() {
            return cameraFilePath;
        }

        public void reload() {
            // Reloads the fragment's WebView, so onCreateView must have run.
            webView.reload();
        }

        @Override
        public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Wraps the page's callback. A null uri becomes a null answer and any other uri
            // becomes a one-element array. Each new chooser replaces the previous wrapper.
            uploadMessage = new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri uri) {
                    filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                }
            };
            // Uses the external cache first and falls back to the internal cache when external
            // storage is unavailable.
            File cacheDir = getActivity().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = getActivity().getCacheDir();
            }
            // The millisecond timestamp keeps each attempt's file name distinct, for example
            // camera_<millis>.jpg.
            cameraFilePath = new File(cacheDir, "camera_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full photo to that file.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
            // The picker takes any MIME type but only openable content. fileChooserParams is never
            // consulted, so the page's accept types are ignored.
            Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
            picker.addCategory(Intent.CATEGORY_OPENABLE);
            picker.setType("*/*");
            Intent chooser = Intent.createChooser(picker, null);
            // Adding the camera as an extra initial intent lists it in the same chooser as the
            // file apps.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            // Started on the activity rather than the fragment, so the result with code 12 arrives
            // in the activity's onActivityResult.
            getActivity().startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
            // Returning true promises WebView that filePathCallback will be called, which the
            // wrapper does once the result is handed to it.
            return true;
        }
    }
}
