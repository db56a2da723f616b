/*
 * Robolectric tests that drive the video plugin end to end through the real activity and player
 * layout. Before each test the agreement flag is preset, the activity is launched, the plugin is
 * fetched from the web view's plugin manager, and a callback collects every message the plugin
 * sends as JSON, asserting that each keeps the callback. Video info is written as JSON files under
 * files/polyv before opening, and the main looper's clock is advanced so playback, progress and
 * auto-hide can be checked. Helpers find and click views, drag seek bars through their listener,
 * click episode links and convert sp and dp to pixels.
 */
package org.apache.cordova.shilinxpolyv;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.talvador.tabapp.CustomMainActivity;
import com.talvador.tabapp.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TalvadorPolyvVideoTest {

    /**
     * Every message sent to the page, in arrival order; lastTold searches it from the end.
     */
    private final List<JSONObject> told = new ArrayList<JSONObject>();
    /**
     * Kept so rotate can deliver configuration changes to the same activity.
     */
    private ActivityController<CustomMainActivity> launched;
    private CustomMainActivity activity;
    private SystemWebView webView;
    private TalvadorPolyvVideo plugin;
    private CallbackContext page;

    @Before
    public void launchAppAfterAgreement() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("NB_FIRST_START", MODE_PRIVATE).edit().putBoolean("FIRST_START", false).commit();
        launched = Robolectric.buildActivity(CustomMainActivity.class).setup();
        activity = launched.get();
        webView = activity.findViewById(100);
        plugin = (TalvadorPolyvVideo) webView.getCordovaWebView().getPluginManager().getPlugin("TalvadorPolyvVideo");
        page = new CallbackContext("page", webView.getCordovaWebView()) {
            @Override
            public void sendPluginResult(PluginResult result) {
                // A message without keep-callback would end the page call, and later player
                // messages would then be lost.
                assertTrue(result.getKeepCallback());
                try {
                    told.add(new JSONObject(result.getMessage()));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        };
        // The flag is static and would otherwise carry over from a test that changed bit rate.
        TalvadorPolyvVideo.isChangeBitRate = false;
        // Default info for v1: df_num 3, 65432 ms, two subtitles.
        info("v1", 3, 65432, "中文", "English");
    }

    private static void info(String vid, int dfNum, int duration, String... subtitles) throws Exception {
        JSONObject srt = new JSONObject();
        for (String name : subtitles) {
            srt.put(name, "https://srt.example/" + name);
        }
        JSONObject json = new JSONObject().put("title", "Title " + vid).put("first_image", "https://img.example/" + vid)
                .put("df_num", dfNum).put("duration", duration).put("srt", srt);
        // Files are named after the vid, so a later info call for the same vid replaces the
        // earlier info.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "polyv");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, vid + ".json"))) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject episode(String pid, String title, int mediaType, int id) throws JSONException {
        return new JSONObject().put("pid", pid).put("title", title).put("media_type", mediaType).put("tube_video_id", id);
    }

    private static JSONObject episodes() throws JSONException {
        // Entry c has only a title and is expected to be skipped, giving three rows; d has media
        // type 2 and an empty pid.
        return new JSONObject().put("a", episode("v1", "1. First", 1, 11)).put("b", episode("v2", "2. Second", 1, 12))
                .put("c", new JSONObject().put("title", "broken")).put("d", episode("", "3. Quiz", 2, 13));
    }

    private boolean open(String vid, int playSpeed, int srtSize, int playMode) throws JSONException {
        // Height 200 dp and top margin 30 dp, with current episode 11, the id of entry a.
        return plugin.execute("openVideo", new JSONArray().put(vid).put(200).put(30).put(episodes()).put(11)
                .put(playSpeed).put(srtSize).put(playMode), page);
    }

    private Object lastTold(String key) throws JSONException {
        // Newest first, so a key's latest value wins; null when the plugin never sent that key.
        for (int i = told.size() - 1; i >= 0; i--) {
            if (told.get(i).has(key)) {
                return told.get(i).get(key);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private PolyvVideoView video() {
        return view(R.id.polyv_video_view);
    }

    private PolyvPlayerMediaController controller() {
        return view(R.id.polyv_player_media_controller);
    }

    private ViewGroup.MarginLayoutParams playerParams() {
        // The video view's parent is the inflated player layout added beside the web view; its
        // params carry the height and top margin from each open.
        return (ViewGroup.MarginLayoutParams) ((View) video().getParent()).getLayoutParams();
    }

    private void click(int id) {
        // performClick returns false when no click listener is set, so this also checks the view
        // is wired.
        assertTrue(view(id).performClick());
    }

    private static void idle(long ms) {
        // Runs main-looper tasks due within the given time, advancing the fake clock.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void drag(SeekBar bar, int progress) {
        // Calls the listener as a touch drag would: start tracking, a user progress change, then
        // stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    private void clickEpisode(int index) {
        TextView item = (TextView) ((LinearLayout) view(R.id.tube_video_list)).getChildAt(index);
        Spanned title = (Spanned) item.getText();
        // Fires the first clickable span directly, as a tap on the linked part of the title would.
        title.getSpans(0, title.length(), ClickableSpan.class)[0].onClick(item);
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }

    private int dp(float size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void openVideoPlacesPlayerOverWebViewAndTellsPage() throws Exception {
        assertTrue(open("v1", 10, 2, 1));
        View player = (View) video().getParent();
        assertSame(webView.getParent(), player.getParent());
        // Height and margin were given as 200 and 30 in dp and are compared in pixels.
        assertEquals(dp(200), playerParams().height);
        assertEquals(dp(30), playerParams().topMargin);
        assertEquals("Title v1", ((TextView) view(R.id.tv_title)).getText().toString());
        // 65432 ms is 65 s, shown as 01:05.
        assertEquals("01:05", ((TextView) view(R.id.tv_tottime)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.tv_sc_portrait).getVisibility());
        assertEquals("https://img.example/v1", lastTold("image"));
        // A UUID string is 36 characters.
        assertEquals(36, ((String) lastTold("video_session_id")).length());
        // The page's speed 10 is applied on the first preparation and reported back unchanged.
        assertEquals(10, lastTold("cur_play_speed"));
        assertTrue(video().isPlaying());
    }

    @Test
    public void secondOpenReusesPlayerAndUnknownActionIsRefused() throws Exception {
        open("v1", 0, 0, 0);
        Object firstSession = lastTold("video_session_id");
        info("v2", 1, 3725000);
        open("v2", 0, 0, 0);
        ViewGroup parent = (ViewGroup) webView.getParent();
        // Two children are the web view and one player, so the second open reused the first
        // player.
        assertEquals(2, parent.getChildCount());
        // 3725000 ms is 1 h 2 min 5 s, which switches to the hours format.
        assertEquals("01:02:05", ((TextView) view(R.id.tv_tottime)).getText().toString());
        // Each open starts a new session, even without any click in between.
        assertNotEquals(firstSession, lastTold("video_session_id"));
        assertFalse(plugin.execute("closeVideo", new JSONArray(), page));
    }

    @Test
    public void playAndPauseFromPortraitAndLandscapeButtons() throws Exception {
        open("v1", 0, 0, 0);
        click(R.id.iv_play);
        assertFalse(video().isPlaying());
        // Selected means paused, and the portrait and landscape buttons are kept in step.
        assertTrue(view(R.id.iv_play).isSelected());
        assertTrue(view(R.id.iv_play_land).isSelected());
        click(R.id.iv_play_land);
        assertTrue(video().isPlaying());
        assertFalse(view(R.id.iv_play).isSelected());
    }

    @Test
    public void tapShowsControllerThatFollowsPlaybackThenHidesItself() throws Exception {
        open("v1", 0, 0, 0);
        // The controller starts hidden after an open.
        assertEquals(View.GONE, controller().getVisibility());
        assertTrue(video().performClick());
        assertEquals(View.VISIBLE, controller().getVisibility());
        idle(3500);
        assertEquals("00:03", ((TextView) view(R.id.tv_curtime)).getText().toString());
        assertEquals("00:03", ((TextView) view(R.id.tv_curtime_land)).getText().toString());
        int progress = ((SeekBar) view(R.id.sb_play)).getProgress();
        // Progress runs 0 to 1000 over the 65 s duration, so 3 to 3.5 s played gives 46 to 53.
        assertTrue(progress >= 1000 * 3000 / 65000 && progress <= 1000 * 3500 / 65000);
        assertEquals(progress, ((SeekBar) view(R.id.sb_play_land)).getProgress());
        // After 5.5 s in all with no touch, the controller has hidden itself.
        idle(2000);
        assertEquals(View.GONE, controller().getVisibility());
        assertTrue(video().performClick());
        // A second tap while shown hides it again.
        assertTrue(video().performClick());
        assertFalse(controller().isShowing());
    }

    @Test
    public void openPanelKeepsControllerUpUntilClosed() throws Exception {
        open("v1", 0, 0, 0);
        video().performClick();
        click(R.id.iv_set);
        // With the settings panel open, ten seconds pass without auto-hide.
        idle(10000);
        assertTrue(controller().isShowing());
        click(R.id.iv_close_set);
        assertEquals(View.GONE, controller().getVisibility());
    }

    @Test
    public void draggingEitherSeekBarSeeks() throws Exception {
        open("v1", 0, 0, 0);
        drag((SeekBar) view(R.id.sb_play), 500);
        // 500 of 1000 is half: 65432 * 500 / 1000 = 32716 ms, shown as 00:32.
        assertEquals(65432 * 500 / 1000, video().getCurrentPosition());
        assertEquals("00:32", ((TextView) view(R.id.tv_curtime)).getText().toString());
        drag((SeekBar) view(R.id.sb_play_land), 250);
        // 250 on the landscape bar gives 65432 / 4 = 16358 ms.
        assertEquals(65432 / 4, video().getCurrentPosition());
    }

    @Test
    public void progressStopsAtEndAndSeekRestartsCompletedVideo() throws Exception {
        open("v1", 0, 0, 0);
        // 990 of 1000 is about 64778 ms, leaving about 654 ms, so two idle seconds reach the end.
        drag((SeekBar) view(R.id.sb_play), 990);
        video().performClick();
        idle(2000);
        assertTrue(video().isCompletedState());
        assertEquals("01:05", ((TextView) view(R.id.tv_curtime)).getText().toString());
        // At completion the time shows the full duration, progress sits at its maximum 1000 and
        // the play button shows paused.
        assertEquals(1000, ((SeekBar) view(R.id.sb_play)).getProgress());
        assertTrue(view(R.id.iv_play).isSelected());
        drag((SeekBar) view(R.id.sb_play_land), 500);
        // Seeking a completed video starts it again at the new position.
        assertTrue(video().isPlaying());
        assertEquals(65432 / 2, video().getCurrentPosition());
    }

    @Test
    public void landscapeAndBackWithLayoutReappliedOnRotation() throws Exception {
        // Subtitle size 3 from the page gives 21 sp before any rotation.
        open("v1", 0, 3, 0);
        assertEquals(sp(21), ((TextView) view(R.id.srt)).getTextSize(), 0.01f);
        // Requesting landscape changes the player layout at once, before any configuration change.
        click(R.id.iv_land);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, playerParams().height);
        assertEquals(0, playerParams().topMargin);
        assertEquals(View.VISIBLE, view(R.id.rl_land).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_port).getVisibility());
        // The new configuration switches the top subtitle to 28 sp and turns on the fullscreen
        // flag.
        rotate("+land");
        assertEquals(sp(28), ((TextView) view(R.id.top_srt)).getTextSize(), 0.01f);
        assertTrue(fullScreen());

        click(R.id.iv_finish);
        // Going back requests portrait and restores the 200 dp height from the open.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(dp(200), playerParams().height);
        assertEquals(View.VISIBLE, view(R.id.rl_port).getVisibility());
        rotate("+port");
        // The fullscreen flag is cleared only once the portrait configuration arrives.
        assertFalse(fullScreen());
        assertEquals(sp(21), ((TextView) view(R.id.top_srt)).getTextSize(), 0.01f);
        click(R.id.iv_land);
        // iv_port also leaves landscape, hiding the landscape controls.
        click(R.id.iv_port);
        assertEquals(View.GONE, view(R.id.rl_land).getVisibility());
    }

    private void rotate(String qualifiers) {
        // Shows the controller so the check below proves the configuration change hides it.
        video().performClick();
        // Qualifiers starting with + change only the named part of the current qualifiers.
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Delivers the new configuration to the same activity, as the system does after a
        // rotation.
        launched.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertFalse(controller().isShowing());
    }

    private boolean fullScreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void bitRateChoiceIsHighlightedAndPlaybackGoesOn() throws Exception {
        open("v1", 0, 0, 0);
        // The portrait bit-rate button opens its own choice panel.
        click(R.id.tv_bit_portrait);
        assertEquals(View.VISIBLE, view(R.id.rl_center_bit_portrait).getVisibility());
        click(R.id.tv_hd_portrait);
        // tv_hd_portrait sets bit rate 2, the selection is mirrored to the landscape tv_hd, and
        // auto is cleared.
        assertEquals(2, video().getBitRate());
        assertTrue(view(R.id.tv_hd_portrait).isSelected());
        assertTrue(view(R.id.tv_hd).isSelected());
        assertFalse(view(R.id.tv_auto).isSelected());
        assertEquals("高清", ((TextView) view(R.id.tv_bit)).getText().toString());
        // Changing bit rate while playing keeps playback going.
        assertTrue(video().isPlaying());
        click(R.id.tv_bit);
        assertEquals(View.VISIBLE, view(R.id.rl_center_bit).getVisibility());
        // tv_auto sets bit rate 0.
        click(R.id.tv_auto);
        assertEquals(0, video().getBitRate());
    }

    @Test
    public void bitRateChoicesFollowDfNumAndRefusedWithoutVideo() throws Exception {
        // With df_num 1 only the flu and auto choices are visible.
        info("v1", 1, 65432);
        open("v1", 0, 0, 0);
        assertEquals(View.GONE, view(R.id.tv_sc).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_hd_portrait).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_flu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_auto_portrait).getVisibility());
        // performClick works on a gone view, yet the bit rate stays 0 and auto stays selected.
        click(R.id.tv_sc);
        assertEquals(0, video().getBitRate());
        assertTrue(view(R.id.tv_auto).isSelected());
        // Row 2 is entry d, which clears the video, so a bit-rate click then selects nothing.
        clickEpisode(2);
        click(R.id.tv_flu);
        assertFalse(view(R.id.tv_flu).isSelected());
    }

    @Test
    public void subtitleChoicesComeFromVideoWithNoSubtitleLast() throws Exception {
        open("v1", 0, 0, 0);
        // Subtitle names fill slots 1 and 2 in file order; slot 3 hides with two subtitles, and
        // slot 4 sets an empty key.
        assertEquals("中文", ((TextView) view(R.id.tv_srt1)).getText().toString());
        assertEquals("English", ((TextView) view(R.id.tv_srt2_portrait)).getText().toString());
        assertEquals(View.GONE, view(R.id.tv_srt3).getVisibility());
        // The first subtitle is chosen when the video prepares.
        assertTrue(view(R.id.tv_srt1).isSelected());
        // Portrait and landscape subtitle slots are kept in step.
        click(R.id.tv_srt2_portrait);
        assertEquals("English", video().getCurrSRTKey());
        assertTrue(view(R.id.tv_srt2).isSelected());
        click(R.id.tv_srt4);
        assertEquals("", video().getCurrSRTKey());
    }

    @Test
    public void subtitleSlotsFollowListSize() throws Exception {
        info("v1", 1, 65432);
        open("v1", 0, 0, 0);
        // With no subtitles slot 1 is hidden and slot 4 is selected.
        assertEquals(View.GONE, view(R.id.tv_srt1_portrait).getVisibility());
        assertTrue(view(R.id.tv_srt4).isSelected());
        info("v1", 1, 65432, "a", "b", "c", "d");
        // Reopening the same vid reads the rewritten file, with four subtitles.
        open("v1", 0, 0, 0);
        assertEquals("c", ((TextView) view(R.id.tv_srt3)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.tv_srt3_portrait).getVisibility());
        click(R.id.tv_srt3);
        assertEquals("c", video().getCurrSRTKey());
    }

    @Test
    public void settingsApplyHighlightAndTellPage() throws Exception {
        open("v1", 0, 0, 0);
        click(R.id.iv_set);
        assertEquals(View.VISIBLE, view(R.id.rl_center_set).getVisibility());
        // Speed 1.5 is reported as 15, ten times the rate.
        click(R.id.play_speed_15);
        assertEquals(1.5f, video().getSpeed(), 0f);
        assertTrue(view(R.id.play_speed_15).isSelected());
        assertEquals(15, lastTold("cur_play_speed"));
        // srt_size_b gives 21 sp and is reported as 3.
        click(R.id.srt_size_b);
        assertEquals(sp(21), ((TextView) view(R.id.srt)).getTextSize(), 0.01f);
        assertTrue(view(R.id.srt_size_b).isSelected());
        assertEquals(3, lastTold("cur_srt_size"));
        click(R.id.play_mode_3);
        assertTrue(view(R.id.play_mode_3).isSelected());
        // Play mode choices exclude each other.
        assertFalse(view(R.id.play_mode_1).isSelected());
        assertEquals(3, lastTold("cur_play_mode"));
    }

    @Test
    public void episodeListSwitchesVideoAndSkipsMalformedItems() throws Exception {
        info("v2", 2, 30000);
        open("v1", 0, 0, 0);
        Object firstSession = lastTold("video_session_id");
        click(R.id.tv_choose);
        assertEquals(View.VISIBLE, view(R.id.rl_center_choose_tv).getVisibility());
        LinearLayout list = view(R.id.tube_video_list);
        // Three of the four entries become rows.
        assertEquals(3, list.getChildCount());
        // Row 1 is v2 with id 12; switching shows its title, reports the id and starts a new
        // session.
        clickEpisode(1);
        assertEquals("Title v2", ((TextView) view(R.id.tv_title)).getText().toString());
        assertEquals(12, lastTold("cur_tube_video_id"));
        assertNotEquals(firstSession, lastTold("video_session_id"));
        // The current episode row is RGB 49, 173, 254 and others are white; picking a row closes
        // the list.
        assertEquals(Color.rgb(49, 173, 254), ((TextView) list.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) list.getChildAt(0)).getCurrentTextColor());
        assertEquals(View.GONE, view(R.id.rl_center_choose_tv).getVisibility());
        click(R.id.tv_choose);
        // The close button hides the list without a pick.
        click(R.id.iv_close_tv_choose);
        assertEquals(View.GONE, view(R.id.rl_center_choose_tv).getVisibility());
    }

    @Test
    public void episodeTitleWithoutTextAfterDotIsLinkedWhole() throws Exception {
        open("v1", 0, 0, 0);
        // Neither title has text after a dot, so each link must start at character 0.
        controller().setTubeMediaSetView(new JSONObject().put("a", episode("v1", "Intro", 1, 11))
                .put("b", episode("v2", "Part 2.", 1, 12)), 11, PolyvSDKClient.getInstance());
        LinearLayout list = view(R.id.tube_video_list);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            Spanned title = (Spanned) ((TextView) list.getChildAt(i)).getText();
            assertEquals(0, title.getSpanStart(title.getSpans(0, title.length(), ClickableSpan.class)[0]));
        }
    }

    @Test
    public void typeTwoEpisodeStopsPlaybackReturnsToPortraitAndTellsPage() throws Exception {
        open("v1", 0, 0, 0);
        click(R.id.iv_land);
        // Row 2 is entry d; chosen from landscape, it must stop playback, clear the video, request
        // portrait, report id 13 and media type 2, and send an empty session id.
        clickEpisode(2);
        assertFalse(video().isPlaying());
        assertNull(video().getVideo());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(13, lastTold("cur_tube_video_id"));
        assertEquals(2, lastTold("cur_media_type"));
        assertEquals("", lastTold("video_session_id"));
    }
}
