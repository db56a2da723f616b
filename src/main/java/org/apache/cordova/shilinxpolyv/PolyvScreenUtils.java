/*
 * Static helpers that read the screen orientation from the resource configuration, request
 * landscape or portrait on an activity, and hide or show the window's status and navigation bars.
 * reSetStatusBar ties these together by reading the applied configuration, not the requested
 * orientation, so it reflects a rotation only after the new configuration has arrived.
 */
package org.apache.cordova.shilinxpolyv;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.easefun.polyvsdk.video.PolyvVideoView;

public class PolyvScreenUtils {

    public static boolean isLandscape(Context context) {
        // Only ORIENTATION_LANDSCAPE counts as landscape; square or undefined orientations fall to
        // the portrait branch of reSetStatusBar.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void setPortrait(Activity activity, PolyvVideoView videoView) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideNavigationBar(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again without
        // these flags being cleared.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // 横屏隐藏状态栏和导航栏，竖屏恢复
    public static void reSetStatusBar(Activity activity) {
        if (isLandscape(activity)) {
            hideStatusBar(activity);
            hideNavigationBar(activity);
        } else {
            // Both the window flag and the decor flags are reset, undoing each of the two hide
            // calls; leaving either would keep a bar hidden in portrait.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
