// Stand-in for the video SDK's player view (the SDK and its cloud are not served). It shows no
// picture: it reads a video's info from polyv/<vid>.json in the files dir of the context that
// PolyvSDKClient.initSetting received, in place of the cloud's answer, and plays on its own clock.
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps playback as plain fields: most playback calls first run advance, which adds the uptime
 * passed since the previous look, scaled by speed, to the position and stops at the duration.
 * setVid first clears the old state, then loads the info file, picks the first subtitle, tells the
 * prepared listener and starts if autoplay is on. An unreadable or malformed file leaves no video
 * and sets both completion flags instead, so start and seekTo then do nothing.
 */
public class PolyvVideoView extends View implements IPolyvVideoView {

    public interface OnPreparedListener {
        void onPrepared();
    }

    private OnPreparedListener onPreparedListener;
    private PolyvVideoVO video;
    private int duration;
    private int bitRate;
    private String srtKey = "";
    private boolean autoPlay = true;
    private boolean playing;
    private boolean completed;
    private boolean exceptionCompleted;
    private float speed = 1f;
    private long position;
    private long clockAt;

    public PolyvVideoView(Context context) {
        super(context);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setMediaController(final PolyvBaseMediaController controller) {
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller.isShowing()) {
                    controller.hide();
                } else {
                    controller.show();
                }
            }
        });
    }

    public void setVid(String vid) {
        stopPlayback();
        srtKey = "";
        File info = new File(PolyvSDKClient.getInstance().getContext().getFilesDir(), "polyv/" + vid + ".json");
        Map<String, String> srt = new LinkedHashMap<String, String>();
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8));
            JSONObject srtJson = json.optJSONObject("srt");
            if (srtJson != null) {
                Iterator<String> names = srtJson.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    srt.put(name, srtJson.getString(name));
                }
            }
            video = new PolyvVideoVO(json.getString("title"), json.optString("first_image"), json.getInt("df_num"), srt);
            duration = json.getInt("duration");
        } catch (IOException | JSONException e) {
            completed = true;
            exceptionCompleted = true;
            return;
        }
        if (!srt.isEmpty()) {
            srtKey = srt.keySet().iterator().next();
        }
        prepared();
        if (autoPlay) {
            start();
        }
    }

    private void prepared() {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared();
        }
    }

    // Moves the position on by the time played since the last look, at the current speed.
    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            position += (long) ((now - clockAt) * speed);
            if (position >= duration) {
                position = duration;
                playing = false;
                completed = true;
            }
        }
        clockAt = now;
    }

    @Override
    public PolyvVideoVO getVideo() {
        return video;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void start() {
        advance();
        if (video == null) {
            return;
        }
        if (completed) {
            position = 0;
            completed = false;
        }
        playing = true;
    }

    public void pause() {
        advance();
        playing = false;
    }

    public boolean isPlaying() {
        advance();
        return playing;
    }

    public void seekTo(int msec) {
        advance();
        if (video != null) {
            position = Math.max(0, Math.min(msec, duration));
            completed = position >= duration;
        }
    }

    public int getCurrentPosition() {
        advance();
        return (int) position;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isCompletedState() {
        advance();
        return completed;
    }

    public boolean isExceptionCompleted() {
        return exceptionCompleted;
    }

    public int getBufferPercentage() {
        return video == null ? 0 : 100;
    }

    public void stopPlayback() {
        video = null;
        duration = 0;
        bitRate = 0;
        position = 0;
        playing = false;
        completed = false;
        exceptionCompleted = false;
    }

    public void setSpeed(float speed) {
        advance();
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public int getBitRate() {
        return bitRate;
    }

    // 0 is auto; 1 to the video's df_num are its bit rates. The video reloads where it was, paused.
    public boolean changeBitRate(int bitRate) {
        if (video == null || bitRate < 0 || bitRate > video.getDfNum()) {
            return false;
        }
        advance();
        playing = false;
        this.bitRate = bitRate;
        prepared();
        return true;
    }

    // "无" or a name the video lacks turns subtitles off.
    public void changeSRT(String key) {
        srtKey = video != null && video.getVideoSRT().containsKey(key) ? key : "";
    }

    @Override
    public String getCurrSRTKey() {
        return srtKey;
    }
}
