/*
 * Cordova plugin that, on openVideo, overlays a native video player on the web view's parent
 * layout and reports player events back to the page as JSON messages. execute stores the call's
 * callback in a static field and hands layout work to the UI thread; openVideo inflates the player
 * once and reuses it, reconfigures the controller, starts a new viewer session and sets the video.
 * The public static senders let code without a plugin reference push values; each sends a one-key
 * object and keeps the callback open, and they send nothing until an open has stored a callback.
 * The latest subtitle size and play mode are cached statically for later readers.
 */
package org.apache.cordova.shilinxpolyv;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.PolyvVideoView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The page opens the player with "openVideo"; every state change of the player is sent back
 * through the callback of the page's last open call.
 */
public class TalvadorPolyvVideo extends CordovaPlugin {

    // 切换码率时正在播放，切换完成后继续播放
    public static boolean isChangeBitRate = false;

    /**
     * Static so the static senders can reach it without a plugin instance.
     */
    private static CallbackContext videoCallbackContext;
    /**
     * Last values passed to setVideoStCallback for their keys; both stay 0 until such a report
     * arrives.
     */
    private static int currentSrtSize;
    private static int currentPlayMode;

    /**
     * Inflated on the first open and kept afterwards; null means no player has been added yet, and
     * videoView and mediaController are set in the same step.
     */
    private ViewGroup playerLayout;
    private PolyvVideoView videoView;
    private PolyvPlayerMediaController mediaController;
    // 页面打开视频时的播放设置，视频第一次准备好时使用
    private boolean pagePlaySettingPending;
    /**
     * Page settings from the latest execute call; optInt turns a missing or non-numeric argument
     * into 0.
     */
    private int playSpeed;
    private int srtSize;
    private int playMode;

    /**
     * args: vid, video height (dp), video top margin (dp), the episode set, the current episode
     * id, then the page's play speed, subtitle size and play mode (0 leaves one as it is).
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false tells Cordova the action is not handled.
        if (!"openVideo".equals(action)) {
            return false;
        }
        // getString and getInt throw JSONException for a missing required argument, before any
        // field is changed or UI work is queued.
        final String vid = args.getString(0);
        final int videoHeight = args.getInt(1);
        final int videoMarginTop = args.getInt(2);
        final JSONObject tubeVideoSet = args.getJSONObject(3);
        final int curTubeVideoId = args.getInt(4);
        playSpeed = args.optInt(5);
        srtSize = args.optInt(6);
        playMode = args.optInt(7);
        // Stored before the UI task runs, so the session id sent from openVideo reaches this
        // call's callback.
        videoCallbackContext = callbackContext;
        // View work must run on the UI thread; execute returns at once and the player is set up
        // later.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openVideo(vid, videoHeight, videoMarginTop, tubeVideoSet, curTubeVideoId);
            }
        });
        return true;
    }

    private void openVideo(String vid, int videoHeight, int videoMarginTop, JSONObject tubeVideoSet, int curTubeVideoId) {
        Activity activity = cordova.getActivity();
        // The player goes into the same parent as the web view and is added after it, so it draws
        // over the page.
        FrameLayout cordovaLayout = (FrameLayout) webView.getView().getParent();
        // First open only; later opens reuse the same views and the one prepared listener instead
        // of stacking another player.
        if (playerLayout == null) {
            // Passing the parent with attachToRoot false gives the inflated root layout params for
            // that parent before addView.
            playerLayout = (ViewGroup) LayoutInflater.from(activity).inflate(getId("polyv_player_view", "layout"), cordovaLayout, false);
            cordovaLayout.addView(playerLayout);
            videoView = playerLayout.findViewById(getId("polyv_video_view", "id"));
            mediaController = playerLayout.findViewById(getId("polyv_player_media_controller", "id"));
            // Runs each time a video becomes ready, so also after an episode switch, not only
            // after the first open.
            videoView.setOnPreparedListener(new PolyvVideoView.OnPreparedListener() {
                @Override
                public void onPrepared() {
                    mediaController.preparedView();
                    mediaController.preparedSRT(videoView);
                    // When the static flag is set, playback resumes and the flag is cleared, so it
                    // affects just this one preparation.
                    if (isChangeBitRate) {
                        videoView.start();
                        isChangeBitRate = false;
                    }
                    // Page settings apply only to the first preparation after an open; clearing
                    // the flag first keeps later preparations from re-applying them.
                    if (pagePlaySettingPending) {
                        pagePlaySettingPending = false;
                        mediaController.setVideoPlay(playSpeed, srtSize, playMode);
                    }
                }
            });
            mediaController.setSrtTextView(playerLayout.findViewById(getId("srt", "id")),
                    playerLayout.findViewById(getId("top_srt", "id")));
            videoView.setMediaController(mediaController);
        }
        // Each open may give another height and top margin.
        mediaController.initConfig(cordovaLayout, playerLayout, mediaController, activity, videoHeight, videoMarginTop);
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        mediaController.setTubeMediaSetView(tubeVideoSet, curTubeVideoId, client);
        // Every open starts from the portrait layout, whatever orientation the previous video
        // left.
        mediaController.changeToPortrait();

        // A fresh random UUID per open, 36 characters as a string, becomes the viewer id and is
        // sent to the page as video_session_id.
        String viewerId = UUID.randomUUID().toString();
        client.setViewerId(viewerId);
        setVideoStStringCallback("video_session_id", viewerId);
        // Set before setVid so the preparation caused by this video picks up the settings.
        pagePlaySettingPending = true;
        videoView.setVid(vid);
    }

    /**
     * Looks resources up by name at run time, so the plugin needs no generated R class; an unknown
     * name yields 0.
     */
    private int getId(String name, String type) {
        Activity activity = cordova.getActivity();
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /**
     * Caches the two known keys and forwards every key, known or not, to the page.
     */
    public static void setVideoStCallback(String key, int value) {
        if ("cur_srt_size".equals(key)) {
            currentSrtSize = value;
        } else if ("cur_play_mode".equals(key)) {
            currentPlayMode = value;
        }
        sendToPage(key, value);
    }

    public static void setVideoStStringCallback(String key, String value) {
        sendToPage(key, value);
    }

    /**
     * Drops the message when no open has stored a callback yet or the key cannot be put into the
     * JSON object.
     */
    private static void sendToPage(String key, Object value) {
        if (videoCallbackContext == null) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put(key, value);
        } catch (JSONException e) {
            return;
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        // A kept callback can receive any number of results, which every player message relies on.
        result.setKeepCallback(true);
        videoCallbackContext.sendPluginResult(result);
    }

    public static int getCurrentSrtSize() {
        return currentSrtSize;
    }

    public static int getCurrentPlayMode() {
        return currentPlayMode;
    }
}
