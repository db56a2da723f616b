/*
 * Drives the app once under Robolectric and prints what a user would see. It builds the main
 * activity through its lifecycle, prints and accepts the first-start dialog, writes cached info
 * for vid demo to files/polyv/demo.json, then calls openVideo with demo arguments. A callback
 * prints each message the plugin sends, and afterwards the player's title, total time and visible
 * bit-rate choices are read back from the views. The info file is written before the call that
 * uses vid demo.
 */
package com.talvador.tabapp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric (see README): launches the app as Android does, agrees
 * to the dialog, then opens a video through the plugin as the page would. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CustomMainActivity activity = Robolectric.buildActivity(CustomMainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The content view is searched on the dialog's own window, not the activity's.
        System.out.println("Dialog: " + ((TextView) dialog.getWindow().findViewById(R.id.tv_content)).getText());
        dialog.getWindow().findViewById(R.id.tv_agree).performClick();
        // Looked up only after agreeing, since before the agreement the tests expect no web view
        // with id 100.
        SystemWebView webView = activity.findViewById(100);
        System.out.println("Loaded: " + shadowOf(webView).getLastLoadedUrl());

        File dir = new File(activity.getFilesDir(), "polyv");
        dir.mkdirs();
        // A duration of 754000 ms is 754 s, which generateTime prints as 12:34.
        String info = "{\"title\":\"Demo video\",\"first_image\":\"https://img.example/demo.jpg\",\"df_num\":2,"
                + "\"duration\":754000,\"srt\":{\"中文\":\"https://srt.example/zh.srt\"}}";
        try (FileOutputStream out = new FileOutputStream(new File(dir, "demo.json"))) {
            out.write(info.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject episodes = new JSONObject("{\"1\":{\"pid\":\"demo\",\"title\":\"1. Demo video\",\"media_type\":1,\"tube_video_id\":1}}");
        // Plugin argument order: vid, height 200 dp, top margin 0 dp, episodes, current episode id
        // 1, then play speed 10, subtitle size 2 and play mode 1.
        JSONArray args = new JSONArray().put("demo").put(200).put(0).put(episodes).put(1).put(10).put(2).put(1);
        webView.getCordovaWebView().getPluginManager().getPlugin("TalvadorPolyvVideo")
                .execute("openVideo", args, new CallbackContext("page", webView.getCordovaWebView()) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        System.out.println("Page told: " + result.getMessage());
                    }
                });
        System.out.println("Title: " + text(activity, R.id.tv_title) + ", total time: " + text(activity, R.id.tv_tottime));
        StringBuilder choices = new StringBuilder();
        // Only visible choices are printed; the tests show that the df_num value hides some of
        // these views.
        for (int id : new int[]{R.id.tv_sc, R.id.tv_hd, R.id.tv_flu, R.id.tv_auto}) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                choices.append(' ').append(text(activity, id));
            }
        }
        System.out.println("Bit rates:" + choices);
    }

    private static CharSequence text(CustomMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
