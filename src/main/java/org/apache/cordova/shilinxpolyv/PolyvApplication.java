/*
 * Configures the shared Polyv SDK client when the Android application process starts, before any
 * of its components are created.
 */
package org.apache.cordova.shilinxpolyv;

import android.app.Application;

import com.easefun.polyvsdk.PolyvSDKClient;

public class PolyvApplication extends Application {

    @Override
    public void onCreate() {
        initPolyvClient();
        super.onCreate();
    }

    public void initPolyvClient(){
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        // The config string, AES key and IV are applied before initSetting, which receives the
        // application context.
        client.settingsWithConfigString("YOUR_POLYV_CONFIG_STRING", "YOUR_POLYV_AES_KEY", "YOUR_POLYV_IV");
        client.initSetting(getApplicationContext());
    }

}
