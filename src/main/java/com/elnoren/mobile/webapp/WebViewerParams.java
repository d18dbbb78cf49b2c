/*
 * Carries one viewer's settings between components as a Parcelable. Setters fill it, writeToParcel
 * flattens it, and CREATOR rebuilds it through the Parcel constructor. The three strings and four
 * int switches are written and read in one fixed order, so the constructor and writeToParcel must
 * always change together. Every switch stays 0 until it is set.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a viewer opens: the page url and title, the extras handed to the page, and the switches
 * for the page bridge, auto rotation, volume keys and the double-back exit (1 = on).
 */
public class WebViewerParams implements Parcelable {
    private String url;
    private String title;
    private String extras;
    /**
     * The fragment compares useClientTool with 1, so any other value, the default 0 included,
     * leaves the bridge off.
     */
    private int useClientTool;
    private int autoRotateFlag;
    private int volumeEnable;
    private int systemBtnCanBack;

    public WebViewerParams() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; changing one order
     * without the other would hand fields each other's values.
     */
    protected WebViewerParams(Parcel in) {
        url = in.readString();
        title = in.readString();
        extras = in.readString();
        useClientTool = in.readInt();
        autoRotateFlag = in.readInt();
        volumeEnable = in.readInt();
        systemBtnCanBack = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(extras);
        dest.writeInt(useClientTool);
        dest.writeInt(autoRotateFlag);
        dest.writeInt(volumeEnable);
        dest.writeInt(systemBtnCanBack);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The framework finds this field by name to rebuild instances, for example when the fragment
     * reads its arguments back with getParcelable.
     */
    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getAutoRotateFlag() {
        return autoRotateFlag;
    }

    public void setAutoRotateFlag(int autoRotateFlag) {
        this.autoRotateFlag = autoRotateFlag;
    }

    public int getVolumeEnable() {
        return volumeEnable;
    }

    public void setVolumeEnable(int volumeEnable) {
        this.volumeEnable = volumeEnable;
    }

    public int getSystemBtnCanBack() {
        return systemBtnCanBack;
    }

    public void setSystemBtnCanBack(int systemBtnCanBack) {
        this.systemBtnCanBack = systemBtnCanBack;
    }
}
