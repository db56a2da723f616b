// Stand-in for the video SDK's client (the SDK is not served): it keeps what the app configures,
// the context the SDK works in and the current viewer id.
package com.easefun.polyvsdk;

import android.content.Context;

public class PolyvSDKClient {

    private static PolyvSDKClient instance;

    private String configString;
    private String aesKey;
    private String iv;
    private Context context;
    private String viewerId;

    public static synchronized PolyvSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    public void settingsWithConfigString(String configString, String aesKey, String iv) {
        this.configString = configString;
        this.aesKey = aesKey;
        this.iv = iv;
    }

    public void initSetting(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }
}
